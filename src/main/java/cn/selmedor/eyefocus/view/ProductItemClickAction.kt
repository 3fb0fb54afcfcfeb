/*
 * Handles a tap on a recommended product. With no stored token, the phone login pager opens.
 * Otherwise a view is reported for the item id with an empty callback, and ProductsActivity is
 * started with Web3Activity launched right after it. That opens the product's url and title above
 * the product list.
 */
package cn.selmedor.eyefocus.view

import android.view.View
import cn.selmedor.eyefocus.bean.ProductBean
import cn.selmedor.eyefocus.tool.GetPhoneTool
import cn.selmedor.eyefocus.tool.ProductTool
import cn.selmedor.eyefocus.tool.SPUtils
import org.jetbrains.anko.startActivity

class ProductItemClickAction(private val binder: ProductItemBinder, private val item: ProductBean.DataBean) : (View) -> Unit {
    override fun invoke(view: View) {
        val token = SPUtils.getData("token","")
        // Without a token the user has to log in by phone first
        if (token.isNullOrEmpty()){
            GetPhoneTool().initPhonePager(binder.activity)
        }else{
            ProductTool { /*no-op*/ }.postUV(item.id)
            binder.activity.startActivity<ProductsActivity>()
            binder.activity.startActivity<Web3Activity>(Web3Activity.KEY_URL to item.url, Web3Activity.KEY_TITLE to item.title)
        }
    }
}
