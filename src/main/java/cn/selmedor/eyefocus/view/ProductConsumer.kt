/*
 * Handles the product list response on the main thread: when msg is "ok" and the list has entries,
 * it shows the ll_p_2 entry, loads the first product's image as a circle and attaches a
 * ProductClickListener for that product. An "ok" response with an empty list hides the entry, any
 * other msg leaves it untouched, and only the first product is used.
 */
package cn.selmedor.eyefocus.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.bean.ProductBean
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.loadCircleImage
import io.reactivex.rxjava3.functions.Consumer

class ProductConsumer(val fragment: MainFragment): Consumer<ProductBean> {
    override fun accept(bean: ProductBean) {
        if (bean.msg == "ok") {
            val dataList = bean.data
            if (!dataList.isEmpty()&&dataList.size>0) {
                fragment.requireView().findViewById<LinearLayout>(R.id.ll_p_2).visibility = View.VISIBLE

                val productBean = dataList[0]
                fragment.requireView().findViewById<ImageView>(R.id.iv_p_2).loadCircleImage(productBean.img)

                fragment.requireView().findViewById<LinearLayout>(R.id.ll_p_2).clickWithTrigger(block = ProductClickListener(this, productBean))
            } else {
                fragment.requireView().findViewById<LinearLayout>(R.id.ll_p_2).visibility = View.GONE
            }
        }
    }
}
