/*
 * Shows the result for the answer chosen on the first test page, read from the intent under
 * extraKey, and offers a button that leads on to VisualTest1Activity. When the stored ad switch
 * reads 1, it first places a banner into express_container.
 */
package cn.selmedor.eyefocus.view

import android.widget.FrameLayout
import android.widget.TextView

import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.csj.BannerTool
import org.jetbrains.anko.internals.AnkoInternals

class FatigueTest2Activity : BaseActivity() {
    companion object{
        /**
         * FatigueTest1Activity also uses this mutable name as the extra key. Both pages read it
         * when they run, so a change affects sender and receiver alike.
         */
        var extraKey = "sel"
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_fatigue_test2
    }

    override fun initData() {
        super.initData()
        if(SPUtils.getData("csj_switch", 1, "key") == 1){
            BannerTool.setBanner(this.findViewById<FrameLayout>(R.id.express_container),this,0,0)
        }
        // A missing extra falls back to 1, so the page shows the result for choice A.
        val sel = intent.getIntExtra(extraKey, 1)
        // Choices 1 and 2 get the same warning and mark tv_sel_2 as selected. Choice 3 leaves the
        // selected state alone, and any other value leaves both texts as the layout has them.
        if (sel == 1){
            findViewById<TextView>(R.id.tv_sel_1).text = "A.红色"
            findViewById<TextView>(R.id.tv_sel_2).text = "要小心! 很可能是老花眼"
            findViewById<TextView>(R.id.tv_sel_2).isSelected = true
        }else if (sel == 2){
            findViewById<TextView>(R.id.tv_sel_1).text = "B.绿色"
            findViewById<TextView>(R.id.tv_sel_2).text = "要小心! 很可能是老花眼"
            findViewById<TextView>(R.id.tv_sel_2).isSelected = true
        }else if (sel == 3){
            findViewById<TextView>(R.id.tv_sel_1).text = "C.两边一样"
            findViewById<TextView>(R.id.tv_sel_2).text = "恭喜您! 视力正常"
        }
        // Finishing here drops the result page, so Back from the next test skips it.
        findViewById<TextView>(R.id.tv_start).clickWithTrigger {
            AnkoInternals.internalStartActivity(this, VisualTest1Activity::class.java, arrayOf())
            finish()
        }
    }
}
