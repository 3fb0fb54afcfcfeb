/*
 * Shows the privacy screen and flips the selected state of the tv_p text view on each click, using
 * clickWithTrigger as the click handler.
 */
package cn.selmedor.eyefocus.view

import android.widget.TextView

import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.tool.clickWithTrigger

class PrivacyActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return 2131427379
    }

    override fun initData(){
        super.initData()
        findViewById<TextView>(R.id.tv_p).clickWithTrigger {
            findViewById<TextView>(R.id.tv_p).isSelected= !findViewById<TextView>(R.id.tv_p).isSelected
        }
    }
}
