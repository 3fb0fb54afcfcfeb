/*
 * Binds one row of the record screen's product list: fills the title, the rounded cover image and
 * the introduction from the item, then attaches a ProductItemClickAction that holds this binder,
 * for its activity, and the item.
 */
package cn.selmedor.eyefocus.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.bean.ProductBean
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.loadRoundCornerImage

class ProductItemBinder(val activity: WithdrawalRecordActivity) : (View, Int, ProductBean.DataBean) -> Unit {
    override fun invoke(itemView: View, index: Int, item: ProductBean.DataBean) {
        val iv_back = itemView.findViewById<ImageView>(R.id.iv_back)
        val tv_title = itemView.findViewById<TextView>(R.id.tv_title)
        val tv_desc = itemView.findViewById<TextView>(R.id.tv_desc)
        tv_title.text = item.title
        iv_back.loadRoundCornerImage(item.img)
        tv_desc.text = item.introduce
        // A new action is built on each bind and holds the item shown in that row now.
        itemView.clickWithTrigger(block = ProductItemClickAction(this, item))
    }
}
