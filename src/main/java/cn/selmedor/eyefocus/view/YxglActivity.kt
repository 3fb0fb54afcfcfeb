/*
 * Screen with a toggle, tv_p, whose selected state is stored under "yxgl"; while it is selected,
 * no ads are loaded. On open, banners go into fl_1 and fl_2 and feeds into ffl_1 and ffl_2, but
 * only when csj_switch is 1 and the toggle is not selected. Each tap flips and saves the state.
 * Deselecting loads the same four ads again, and selecting loads nothing.
 */
package cn.selmedor.eyefocus.view

import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.csj.BannerTool
import cn.selmedor.eyefocus.tool.csj.FeedTool
import kotlinx.android.synthetic.main.activity_yxgl.*

class YxglActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_yxgl
    }

    override fun initData() {
        super.initData()
        // The stored value defaults to false, so a first visit shows ads whenever csj_switch
        // allows.
        val adsOff = SPUtils.getData("yxgl",false) as Boolean
        tv_p.isSelected = adsOff
        tv_p.clickWithTrigger{
            // The state is saved right after flipping, so the next open starts from the user's
            // latest choice.
            tv_p.isSelected = !tv_p.isSelected
            SPUtils.putData("yxgl", tv_p.isSelected)
            if (SPUtils.getData("csj_switch",1,"key") as Int == 1){
                if (!tv_p.isSelected){
                    BannerTool.setBanner(fl_1,this,width = 0,height = 0)
                    BannerTool.setBanner(fl_2,this,width = 0,height = 0)
                    FeedTool.setFeedRecycler(ffl_1, this@YxglActivity.getActivity())
                    FeedTool.setFeedRecycler(ffl_2, this@YxglActivity.getActivity())
                }
            }
        }

        if (SPUtils.getData("csj_switch",1,"key") as Int == 1 && !adsOff){
            BannerTool.setBanner(fl_1,this,width = 0,height = 0)
            BannerTool.setBanner(fl_2,this,width = 0,height = 0)
            FeedTool.setFeedRecycler(ffl_1, this@YxglActivity.getActivity())
            FeedTool.setFeedRecycler(ffl_2, this@YxglActivity.getActivity())
        }
    }
}
