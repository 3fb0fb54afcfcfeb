/*
 * Applies the withdrawal-history response to WithdrawalRecordActivity. An "ok" response with
 * records shows the list, fills the activity's adapter and starts the product request. An "ok"
 * response with no records shows the empty state, wires its button to EmptyViewClickAction and may
 * load a feed ad. A response with any other msg changes nothing on screen.
 */
package cn.selmedor.eyefocus.view

import android.view.View
import cn.selmedor.eyefocus.bean.WithdrawalRecordBean
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.csj.FeedTool
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.android.synthetic.main.activity_withdrawal_record.*

internal class WithdrawalDataConsumer(val activity: WithdrawalRecordActivity) : Consumer<WithdrawalRecordBean> {

    override fun accept(bean: WithdrawalRecordBean?) {
        if (bean!!.msg == "ok") {
            if (bean.data!=null && bean.data.size!=0){
                activity.getProductData()
                activity.ll_empty.visibility = View.GONE
                activity.sv_data.visibility = View.VISIBLE
                activity.ll_tt.visibility = View.VISIBLE
                // The adapter is set in initData before getData subscribes, so the !! holds once
                // the activity has initialised.
                activity.adapter!!.setData(bean.data)
            }else{
                activity.ll_empty.visibility = View.VISIBLE
                activity.sv_data.visibility = View.GONE
                activity.ll_tt.visibility = View.GONE
                activity.tv_to_m.clickWithTrigger(block = EmptyViewClickAction(this))
                // The feed ad loads only when the stored csj_switch value, which defaults to 1,
                // equals 1.
                if (SPUtils.getData("csj_switch", 1, "key") as Int == 1){
                    FeedTool.setFeedRecycler(activity.ffl_2, activity)
                }
            }
        }
    }
}
