/*
 * Second chart screen; it only inflates ac_visual_chart_2 and adds no setup of its own.
 */
package cn.selmedor.eyefocus.view

import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.base.BaseActivity

class VisualChart2Activity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.ac_visual_chart_2
    }

    override fun initData() {
        super.initData()
    }

}
