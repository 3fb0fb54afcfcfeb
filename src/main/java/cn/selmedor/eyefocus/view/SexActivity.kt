/*
 * Lets the user pick a sex, saved under the stored phone number plus "sex", then closes. The two
 * buttons run the same flow and differ only in the value saved. A feed list is added only when the
 * stored csj_switch is 1, which is also the default when nothing is stored.
 */
package cn.selmedor.eyefocus.view

import android.widget.TextView
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.csj.FeedTool
import kotlinx.android.synthetic.main.ac_sex.*
import org.jetbrains.anko.internals.AnkoInternals

class SexActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.ac_sex
    }

    override fun initData() {
        super.initData()

        val csjSwitch =
            SPUtils.getData("csj_switch", 1, "key") as Int
        if (csjSwitch == 1) {
            FeedTool.setFeedRecycler(ffl_1, this)
        }

        val phone = SPUtils.getData("phone", "") as String

        //添加按钮监听函数
        val tv_sex_1: TextView = findViewById(R.id.tv_sex_1)
        tv_sex_1.clickWithTrigger {
            SPUtils.putData(phone + "sex", "男", "key")
            // A height of 0, the default when none is saved for this phone, opens ElseInfoActivity
            // before this screen finishes.
            val height = SPUtils.getData(phone + "height", 0, "key") as Int
            if (height == 0) {
                AnkoInternals.internalStartActivity(this, ElseInfoActivity::class.java, arrayOf())
            }
            finish()
        }

        val tv_sex_2: TextView = findViewById(R.id.tv_sex_2)
        tv_sex_2.clickWithTrigger {
            SPUtils.putData(phone + "sex", "女", "key")
            val height = SPUtils.getData(phone + "height", 0, "key") as Int
            if (height == 0) {
                AnkoInternals.internalStartActivity(this, ElseInfoActivity::class.java, arrayOf())
            }
            finish()
        }
    }

}
