/*
 * Click handler for the product entry that ProductConsumer attaches: with no stored token it opens
 * the phone login page, otherwise it reports a visit for the product id through ProductTool with a
 * no-op callback, then starts ProductsActivity and then Web3Activity with the product's url and
 * title.
 */
package cn.selmedor.eyefocus.view

import android.widget.LinearLayout
import cn.selmedor.eyefocus.bean.ProductBean
import cn.selmedor.eyefocus.tool.GetPhoneTool
import cn.selmedor.eyefocus.tool.ProductTool
import cn.selmedor.eyefocus.tool.SPUtils
import org.jetbrains.anko.startActivity

class ProductClickListener( // 匿名对象中要引用外部其他对象，不可以是 object 单例对象
    private val consumer: ProductConsumer,
    private val dataBean: ProductBean.DataBean ): (LinearLayout) -> Unit {
    override fun invoke(item: LinearLayout) {
        //登录判断
        if ((SPUtils.getData("token", "") as CharSequence).isNullOrEmpty()) {
            GetPhoneTool().initPhonePager(consumer.fragment.baseActivity)
        } else {
            ProductTool(ProductToolCallback).postUV(dataBean.id)
            consumer.fragment.baseActivity.startActivity<ProductsActivity>()
            consumer.fragment.baseActivity.startActivity<Web3Activity>(Web3Activity.KEY_URL to dataBean.url,
                Web3Activity.KEY_TITLE to dataBean.title)
        }
    }
}
