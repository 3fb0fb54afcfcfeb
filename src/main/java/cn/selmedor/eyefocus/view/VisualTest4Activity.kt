/*
 * Shows the two acuity results passed as Double extras and picks one tip line for tv_tip_de from
 * them. Three blocks choose the tip in order: left eye, right eye, then both eyes together. Each
 * block overwrites the text of the one before when it matches, and the tip row is shown only if
 * some block matched. tv_start moves on to AstTest1Activity.
 */
package cn.selmedor.eyefocus.view

import android.view.View

import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.csj.BannerTool

import kotlinx.android.synthetic.main.activity_visual_test4.*
import org.jetbrains.anko.startActivity

/**
 * 结果展示页面
 */
class VisualTest4Activity : BaseActivity() {
    private var leftDiopter = 5.0
    private var rightDiopter = 5.0


    override fun initData() {
        super.initData()
        //----广告
        val csjSwitch = SPUtils.getData("csj_switch", 1, "key") as Int
        if (csjSwitch == 1) {
            BannerTool.setBanner(express_container, this, 0, 0)
        }

        // A missing extra falls back to 5.0, which matches no tip branch below.
        leftDiopter = intent.getDoubleExtra(EXTRA_LEFT, 5.0)
        rightDiopter = intent.getDoubleExtra(EXTRA_RIGHT, 5.0)

        tv_left_de.text = leftDiopter.toString()
        tv_right_de.text = rightDiopter.toString()
        tv_left_de.isSelected = leftDiopter < 4.5
        tv_right_de.isSelected = rightDiopter < 4.5

        //提示
        when (leftDiopter) {
            // These are exact Double matches: only 4.0, 4.2, 4.5 and 4.8 give a left-eye tip, and
            // other levels such as 4.1 leave the text unset.
            4.0 -> {
                tv_tip_de.text = "预估左眼近视度数550度以上"
                tv_tip_de.isSelected = true
            }
            4.2 -> {
                tv_tip_de.text = "预估左眼近视度数450度以上"
                tv_tip_de.isSelected = true
            }
            4.5 -> {
                tv_tip_de.text = "预估左眼近视度数350度以上"
                tv_tip_de.isSelected = true
            }
            4.8 -> {
                tv_tip_de.text = "预估左眼近视度数100度左右"
                tv_tip_de.isSelected = true
            }
        }
        // A match here replaces any left-eye tip, so with left 4.0 and right 4.8 the right-eye
        // text shows.
        when (rightDiopter) {
            4.0 -> {
                tv_tip_de.text = "预估右眼近视度数550度以上"
                tv_tip_de.isSelected = true

            }
            4.2 -> {
                tv_tip_de.text = "预估右眼近视度数450度以上"
                tv_tip_de.isSelected = true

            }
            4.5 -> {
                tv_tip_de.text = "预估右眼近视度数350度以上"
                tv_tip_de.isSelected = true
            }
            4.8 -> {
                tv_tip_de.text = "预估右眼近视度数100度左右"
                tv_tip_de.isSelected = true
            }
        }


        when {
            // The first match wins and replaces both single-eye tips. For example, left 4.0 and
            // right 4.2 go to the second branch, while left 4.8 and right 5.2 match none and keep
            // the left-eye tip.
            leftDiopter == 4.0 && rightDiopter == 4.0 -> {
                tv_tip_de.text = "预估近视度数600度以上"
                tv_tip_de.isSelected = true
            }
            // Both values are under 4.5 but different; equal values below 4.5, other than 4.0,
            // fall through to the next branch.
            leftDiopter != rightDiopter && rightDiopter < 4.5 && leftDiopter < 4.5 -> {
                tv_tip_de.text = "预估近视度数400度以上"
                tv_tip_de.isSelected = true
            }
            leftDiopter < 4.5 && rightDiopter < 4.5 -> {
                tv_tip_de.text = "预估近视度数400度左右"
                tv_tip_de.isSelected = true
            }
            leftDiopter < 5.0 && rightDiopter < 5.0 -> {
                tv_tip_de.text = "预估近视度数200度左右"
                tv_tip_de.isSelected = true
            }
        }
        // isSelected is only ever set to true above, so it flags that some branch set a tip;
        // otherwise ll_tip keeps the visibility from the layout.
        if (tv_tip_de.isSelected){
            ll_tip.visibility=View.VISIBLE
        }


        tv_start.clickWithTrigger {
            // Finishing removes this screen, so going back from the next test does not return
            // here.
            startActivity<AstTest1Activity>()
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return cn.selmedor.eyefocus.R.layout.activity_visual_test4
    }

    companion object {
        /**
         * Extra keys shared with VisualTest3Activity through getLeftKey and getRightKey.
         */
        private var EXTRA_LEFT = "left"
        private var EXTRA_RIGHT = "right"
        fun getLeftKey(): String =
              EXTRA_LEFT
        fun getRightKey(): String =
            EXTRA_RIGHT
    }
}
