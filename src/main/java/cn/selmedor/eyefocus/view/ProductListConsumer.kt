/*
 * Receives the product-list response for the withdrawal-record screen. A response whose msg is
 * "ok" and whose data list is non-empty shows the product block, fills the shared list, pushes it
 * to the adapter in adapterRef and wires the "more" link. Any other response hides the block. The
 * refs are the ones created in getProductData, so the list the adapter was built on can be
 * refilled or replaced here.
 */
package cn.selmedor.eyefocus.view

import android.view.View
import cn.selmedor.eyefocus.bean.ProductBean
import cn.selmedor.eyefocus.tool.clickWithTrigger
import lib.base.ui.common.RecyclerAdapter
import io.reactivex.rxjava3.functions.Consumer
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_withdrawal_record.*

internal class ProductListConsumer(
    val activity: WithdrawalRecordActivity,
    private val dataRef: Ref.ObjectRef<MutableList<ProductBean.DataBean>>,
    private val adapterRef: Ref.ObjectRef<RecyclerAdapter<ProductBean.DataBean>>
) : Consumer<ProductBean> {
    override fun accept(productListBean: ProductBean?) {
        // A null response throws at the !! here.
        if (productListBean!!.msg == "ok"){
            val dataList= productListBean.data
            if (dataList!=null && dataList.size>0){
                activity.ll_product12.visibility = View.VISIBLE
                dataRef.element.clear()
                // Show at most 8 products
                if (dataList.size > 8){
                    // With 12 items, say, indices 0 to 7 are copied into the existing list the
                    // adapter was built on; with 8 or fewer, the response list itself replaces the
                    // ref's element before setData.
                    for (i in 0 until 8){
                        dataRef.element.add(dataList[i])
                    }
                }else{
                    dataRef.element = dataList
                }
                adapterRef.element.setData(dataRef.element)
                activity.tv_more12.clickWithTrigger(block = ProductMoreClickAction(this))
            }else{
                activity.ll_product12.visibility = View.GONE
            }
        }else{
            activity.ll_product12.visibility = View.GONE
        }
    }
}
