/*
 * Shows the about screen: the app name with a fixed version suffix, plus a banner when the stored
 * csj_switch is 1.
 */
package cn.selmedor.eyefocus.view

import android.widget.TextView
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.csj.BannerTool
import kotlinx.android.synthetic.main.ac_us.*

/**
 * 关于我们
 */
class UsActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.ac_us
    }

    override fun initData() {
        super.initData()
        val name = resources.getString(R.string.app_name)
        val tv = findViewById<TextView>(R.id.tv_us)
        // For an app name of "Eye" this reads "Eye v1.0", since the suffix is fixed text.
        tv.text = name + " v1.0"

        val csjSwitch = SPUtils.getData("csj_switch", 1, "key") as Int
        if (csjSwitch == 1) {
            BannerTool.setBanner(express_container3, this, 0, 0)
        }
    }

}
