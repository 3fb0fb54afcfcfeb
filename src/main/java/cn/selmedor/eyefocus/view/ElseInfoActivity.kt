package cn.selmedor.eyefocus.view

import android.widget.EditText
import android.widget.TextView
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.self_view.FeedFrameLayout
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.setChangeListener
import cn.selmedor.eyefocus.tool.csj.FeedTool

/**
 * 填写其他信息：年龄、体重、身高
 */
class ElseInfoActivity : BaseActivity() {

    @Override
    override fun getLayoutId(): Int {
        return R.layout.activity_else_info
    }

    @Override
    override fun initData() {
        super.initData()
        if (SPUtils.getData("csj_switch", 1, "key") == 1) {
            FeedTool.setFeedRecycler(findViewById<FeedFrameLayout>(R.id.ffl_1), this)
        }
        var age = 0
        var weight = 0
        var height = 0
        findViewById<EditText>(R.id.ed_1).setChangeListener {
            // Empty text, or text that is not a whole number such as an overlong value, resets the
            // value to 0.
            age = it.toIntOrNull() ?: 0
        }
        findViewById<EditText>(R.id.ed_2).setChangeListener {
            weight = it.toIntOrNull() ?: 0
        }
        findViewById<EditText>(R.id.ed_3).setChangeListener {
            height = it.toIntOrNull() ?: 0
        }
        findViewById<TextView>(R.id.tv_sub).clickWithTrigger {
            // The values captured at click time are passed, so edits made after this click are not
            // saved.
            saveInfo(age, weight, height)
        }
    }

    fun saveInfo(age: Int, weight: Int, height: Int) {
        // Zero means the field was left empty, cleared or not a number, so each field is checked in
        // order and only the first missing one is reported.
        if (age <= 0) {
            SPUtils.toastLong("请填写年龄");return
        }
        if (weight <= 0) {
            SPUtils.toastLong("请填写体重");return
        }
        if (height <= 0) {
            SPUtils.toastLong("请填写身高");return
        }
        val phone = SPUtils.getData("phone", "")
        // Keys are prefixed with the stored phone, so each phone gets its own values; with no
        // phone saved, the bare names are used.
        SPUtils.putData((phone) + "age", age, "key")
        SPUtils.putData((phone) + "weight", weight, "key")
        SPUtils.putData((phone) + "height", height, "key")
        finish()
    }
}
