/*
 * Reads the option number passed under selKey and fills the result row with a letter, an image and
 * a message for that option. Its start button then opens FatigueTest1Activity and closes this
 * screen.
 */
package cn.selmedor.eyefocus.view

import android.annotation.SuppressLint
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.tool.clickWithTrigger
import kotlinx.android.synthetic.main.ast_test_3.*
import org.jetbrains.anko.startActivity

class AstTest3Activity : BaseActivity() {
    companion object SelectionCompanion {
        // Intent extra key for the option chosen on the previous screen
        var selKey = "sel"
    }

    override fun getLayoutId(): Int = R.layout.ast_test_3

    @SuppressLint("SetTextI18n")
    override fun initData() {
        super.initData()
        // A missing extra defaults to 1, so opening this screen without one shows option A's
        // result.
        val sel = intent.getIntExtra(selKey, 1)

        if (sel == 1) {
            tv_sel_1.text = "A."
            iv_sel_1.setImageResource(2131492871)
            tv_sel_2.text = "恭喜您! 视力正常"
        } else if (sel == 2) {
            tv_sel_1.text = "B."
            iv_sel_1.setImageResource(2131492872)
            tv_sel_2.text = "可能有散光"
            // Options 2 and 3 mark the message as selected so a state-dependent style can set them
            // apart. Option 1 leaves it unselected, and any value outside 1 to 3 leaves every view
            // as laid out.
            tv_sel_2.isSelected = true
        } else if (sel == 3) {
            tv_sel_1.text = "C."
            iv_sel_1.setImageResource(2131492873)
            tv_sel_2.text = "很可能有散光"
            tv_sel_2.isSelected = true
        }

        tv_start.clickWithTrigger {
            startActivity<FatigueTest1Activity>()
            finish()
        }
    }

}
