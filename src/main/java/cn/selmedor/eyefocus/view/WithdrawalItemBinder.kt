/*
 * Binds one withdrawal row. An out_type of "wechat" gets the WeChat withdrawal label, and any
 * other value, null included, gets the other payout label. The date gets a "日期: " prefix and the
 * cash gets a 元 suffix, so a cash of 10 shows as 10元.
 */
package cn.selmedor.eyefocus.view

import android.view.View
import android.widget.TextView
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.bean.WithdrawalRecordBean

object WithdrawalItemBinder : (View, Int, WithdrawalRecordBean.DataBean) -> Unit {
    override fun invoke(itemView: View, index: Int, item: WithdrawalRecordBean.DataBean) {
        val tv_type = itemView.findViewById<TextView>(R.id.tv_type)
        val tv_date = itemView.findViewById<TextView>(R.id.tv_date)
        val tv_remain = itemView.findViewById<TextView>(R.id.tv_remain)
        if (item.out_type == "wechat"){
            tv_type.text = "微信提现"
        }else{
            tv_type.text = "支付宝提现"
        }
        tv_date.text = "日期: ${item.create_time}"
        tv_remain.text = "${item.cash}元"
    }
}
