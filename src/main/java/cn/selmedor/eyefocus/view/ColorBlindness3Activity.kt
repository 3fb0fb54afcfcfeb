/*
 * Shows the result of a colour-vision test: it reads a score from the launching Intent, picks one
 * of three tip messages for it, and moves on to AstTest1Activity when the start button is tapped.
 */
package cn.selmedor.eyefocus.view

import android.widget.FrameLayout
import android.widget.TextView
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.csj.BannerTool
import org.jetbrains.anko.startActivity

/**
 * 测色盲3
 */
class ColorBlindness3Activity : BaseActivity() {

    companion object {
        // Intent extra 的键，值为测试得分
        var gradeKey = "grade"
            private set
    }

    @Override
    override fun getLayoutId(): Int {
        return R.layout.activity_color_blindness_3
    }

    @Override
    override fun initData() {
        super.initData()
        // The banner appears unless the stored switch is something other than 1; a missing value
        // defaults to 1.
        if (SPUtils.getData("csj_switch", 1, "key") == 1) {
            BannerTool.setBanner(findViewById<FrameLayout>(R.id.express_container), this, 0, 0)
        }
        val grade = intent.getIntExtra(gradeKey, 0)
        // Scores above 44 read as normal, 21 to 44 as colour weakness, and 20 or below (including
        // the default 0 when no score is sent) as colour blindness; for example, 44 falls into the
        // middle branch.
        if (grade > 44) {
            findViewById<TextView>(R.id.tv_tip).text = "颜色识别正常,请继续保持"
        } else if (grade > 20) {
            findViewById<TextView>(R.id.tv_tip).text = "您有可能为色弱"
            findViewById<TextView>(R.id.tv_tip).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_tip).isSelected = true
            findViewById<TextView>(R.id.tv_tip).text = "您有可能是色盲"
        }
        findViewById<TextView>(R.id.tv_start).clickWithTrigger {
            startActivity<AstTest1Activity>()
            // Finishing means Back from the next test does not return to this result page.
            finish()
        }
    }
}
