/*
 * Runs a tumbling-E acuity test for both eyes in two rounds, one per eye, starting with the eye
 * given by the type extra. Each question picks a random direction in startRotation, which spins
 * the E and shrinks it to match currentDiopter. The four direction buttons and tv_end all feed
 * recordAnswer. Three correct answers with no miss raise the level by 0.1 through stepDiopter,
 * while a miss within three answers ends the round. When a round ends, advanceRound resets the
 * level to 4.0 and switches eye. After the second round both results go to VisualTest4Activity and
 * this screen finishes.
 */
package cn.selmedor.eyefocus.view

import android.graphics.Typeface
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.BounceInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView

import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.csj.BannerTool

import common.ui.core.dialog.PrivacyDialog

import kotlinx.android.synthetic.main.activity_visual_test3.*
import org.jetbrains.anko.startActivity

import kotlin.math.pow
import kotlin.random.Random

/**
 * E字视力表测试
 */
class VisualTest3Activity : BaseActivity() {
    /**
     * Flipped by advanceRound after the first round, so it decides whether leftResult or
     * rightResult is written during the current round.
     */
    private var eyeType = 0 // 0 左眼   1 右眼   当前眼别
    /**
     * Counts finished rounds; once it passes 1, both eyes are done and stepDiopter ignores any
     * further calls.
     */
    private var round = 0   // 当前是哪一轮
    private var leftCount = 0 //答对的个数
    private var rightCount = 0 //答错的个数
    /**
     * Set only by startRotation, from Random.nextInt(4), so it stays within 0 to 3.
     */
    private var state = 0 //0右 1下 2左 3上
    /**
     * Moves in 0.1 steps from 4.0 up to 5.2 and drives both the number shown and the E's scale.
     */
    private var currentDiopter = 4.0 //当前视力值


    /**
     * Stays at 4.0 until a round ends for that eye; both values are passed to the result screen.
     */
    private var leftResult=4.0//左眼结果
    private var rightResult=4.0//右眼结果

    override fun initData() {
        super.initData()
        eyeType = intent.getIntExtra(EXTRA_TYPE, 0)
        if (eyeType == 0) {
            tv_title.text = "正在进行左眼测试"
        } else {
            tv_title.text = "正在进行右眼测试"
        }
        tv_title?.let {
            val typeface = Typeface.createFromAsset(
                assets,
                "fonts/xzt1.ttf"
            )
            tv_title.typeface = typeface
        }
        // state never reaches 6, so this button always counts as a wrong answer.
        tv_end.clickWithTrigger {
            recordAnswer(state == 6)
        }
        iv_back123.clickWithTrigger {
            onBackPressed()
        }
        iv_e_top.clickWithTrigger {
            recordAnswer(state == 3)
        }
        iv_e_left.clickWithTrigger {
            recordAnswer(state == 2)
        }
        iv_e_right.clickWithTrigger {
            recordAnswer(state == 0)
        }
        iv_e_bottom.clickWithTrigger {
            recordAnswer(state == 1)
        }
        // Shows the first E at 4.0 without changing the level.
        stepDiopter(0)


        //----广告
        val csjSwitch = SPUtils.getData("csj_switch", 1, "key") as Int
        // The banner is attached only when the stored csj_switch value equals 1.
        if (csjSwitch == 1) {
            BannerTool.setBanner(express_container, this, 0, 0)
        }
    }

    /**
     * 增减度数
     * @param isAdd  大于0则提升一级
     */
    private fun stepDiopter(isAdd: Int) {
        //如果已经进行两轮则不再进行
        if (round > 1) return

        //如果大于0则视为成功进度+1
        if (isAdd > 0) {
            //重置对错,视力值+1
            leftCount = 0
            rightCount = 0

            //视力值到5.2为止
            if (currentDiopter < 5.2) {
                // Works in whole tenths instead of adding 0.1 to the double: it multiplies by ten,
                // truncates, adds one and divides back, so 4.0 gives 40, then 41, then 4.1.
                currentDiopter = ((currentDiopter * 10).toInt() + 1).toDouble() / 10
            } else if (currentDiopter == 5.2) {
                //到最后一级,存一下当前视力值
                if (eyeType == 0) {
                    leftResult = currentDiopter
                }else{
                    rightResult = currentDiopter
                }
                // Reaching the top level also closes the round, and advanceRound resets
                // currentDiopter to 4.0.
                advanceRound()
            }

        }
        // Runs for both isAdd values, so every call shows a fresh E in a random direction at the
        // current level.
        tv_num.text = currentDiopter.toString()
        //随机方向
        startRotation(Random.nextInt(4))
    }

    /**
     * @param isCorrect  是否正确  (验证错的个数,也就只能错一个)
     */
    private fun recordAnswer(isCorrect: Boolean) {
        // leftCount holds the correct answers and rightCount the wrong ones for the current level;
        // both reset whenever the level rises or a round ends.
        if (isCorrect) {
            leftCount++
        } else {
            rightCount++
        }
        tv_num_left.text = leftCount.toString()
        tv_num_right.text = rightCount.toString()
        //3次均正确
        if (leftCount == 3 && rightCount == 0) {
            //存一下最后一个成功的度数
            if (eyeType == 0) {
                leftResult = currentDiopter
            }else{
                rightResult = currentDiopter
            }
            //如果度数达到了5.2则开始进入下一轮
            if (currentDiopter == 5.2) {
                // There is no level above 5.2, so three correct answers there end the round with
                // 5.2 as the result.
                advanceRound()
            } else {
                //重置对错个数,提升一级
                leftCount = 0
                rightCount = 0
                tv_num_left.text = leftCount.toString()
                tv_num_right.text = rightCount.toString()
                // Example: three correct answers at 4.3 store 4.3, then the next E is shown at
                // 4.4.
                stepDiopter(1)
            }

        } else if (leftCount + rightCount == 3 && rightCount > 0) {
            //3次结束但是不成功
            //存一下当前度数
            if (eyeType == 0) {
                // The result is the level being tested when the miss came; for example, a miss
                // among three answers at 4.6 stores 4.6.
                leftResult = currentDiopter
            }else{
                rightResult = currentDiopter
            }
            //进入下一轮
            advanceRound()
        } else {
            //否则在当前视力值继续下一题
            stepDiopter(0)
        }
        //刷新标题
        if (eyeType == 0) {
            // Runs after advanceRound may have switched eyeType, so the title names the eye for
            // the next round.
            tv_title.text = "正在进行左眼测试"
        } else {
            tv_title.text = "正在进行右眼测试"
        }
    }

    /**
     *  下一轮开始或者跳结果
     */
    private fun advanceRound() {
        //修改轮次.参数清空
        round++
        currentDiopter = 4.0
        leftCount = 0
        rightCount = 0
        tv_num_left.text = leftCount.toString()
        tv_num_right.text = rightCount.toString()

        // round reaches 2 only after both eyes are done; the first call goes to the else branch.
        if (round > 1) {
            // The results travel as Double extras under VisualTest4Activity's keys.
            startActivity<VisualTest4Activity>(
                VisualTest4Activity.getLeftKey() to leftResult,
                VisualTest4Activity.getRightKey() to rightResult)
            finish()
        } else {
            // Shows the first E of the next round at 4.0; eyeType is switched afterwards, which
            // does not matter because stepDiopter(0) never reads it.
            stepDiopter(0)
            //一轮结束,继续下一轮
            if (eyeType == 0) {
                eyeType = 1
                // The prompt type is the eye just finished: 2 says the left eye is done and the
                // right one comes next, 1 the other way round.
                showDialogEye(2)
            } else {
                eyeType = 0
                showDialogEye(1)
            }
        }
    }

    /**
     * 测试提示弹窗
     * @param type    0是结束,1,2是左右
     */
    private fun showDialogEye(type: Int) {
        // Type 0, used by back, sets no image or text, so the dialog shows whatever dialog_eye
        // already holds. For every type, tv_yes finishes the activity and tv_no only closes the
        // dialog.
        PrivacyDialog(this, R.layout.dialog_eye, { dlg ->
            val iv_eye = dlg.findViewById<ImageView>(R.id.iv_eye)
            val tv_text_tip = dlg.findViewById<TextView>(R.id.tv_eye)
            val tv_yes = dlg.findViewById<TextView>(R.id.tv_yes)
            val tv_no = dlg.findViewById<TextView>(R.id.tv_no)
            when (type) {
                1 -> {
                    iv_eye.setImageResource(R.mipmap.y)
                    tv_text_tip.text = resources.getString(R.string.test_r_eye)
                }
                2 -> {
                    iv_eye.setImageResource(R.mipmap.z)
                    tv_text_tip.text = resources.getString(R.string.test_l_eye)
                }
            }
            tv_yes.clickWithTrigger {
                //退出页面
                finish()
                dlg.dismiss()
            }
            tv_no.clickWithTrigger {
                dlg.dismiss()
            }
        }).show()
    }

    /**
     * 控制E开始转动 state 不是转过的度数,而是用于判定正确答案的位置
     * @param newState  0右,1下,2左,3上
     */
    private fun startRotation(newState: Int) {
        //设置当前E的位置
        state = newState
        // Adds one or two full turns before the E settles, so it visibly spins on every question.
        val extraTurns = Random.nextInt(2) + 1
        // Ends at 0, 90, 180 or 270 degrees plus the extra turns; for example, newState 2 with
        // extraTurns 2 gives 180 + 720 = 900 degrees, a left-facing E.
        val toDegrees = when (newState) {
            0 -> {
                360 * extraTurns.toFloat()
            }
            1 -> {
                90F + 360F * extraTurns.toFloat()
            }
            2 -> {
                180F + 360F * extraTurns.toFloat()
            }
            3 -> {
                270F + 360F * extraTurns.toFloat()
            }
            else -> {
                // Not reached with the 0 to 3 values that stepDiopter passes.
                90F
            }
        }
        //小E缩放比例,随着视力值提升缩小
        var fromScale: Float = 1.0f
        // Shrinks by a factor of 0.8 for each 0.1 of level: 4.0 gives 1.0, 4.5 gives 0.8^5, about
        // 0.33, and 5.2 gives 0.8^12, about 0.069.
        val toScale = 0.8.pow((currentDiopter - 4.0) * 10).toFloat()
        // Passing true makes the set's interpolator apply to all three child animations.
        val animationSet = AnimationSet(true)

        //旋转动画
        val rotateAnim =
            RotateAnimation(0f, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        //缩放动画
        val scaleAnim = ScaleAnimation(fromScale, toScale, fromScale, toScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        val alphaAnim = AlphaAnimation(0f, 1f)

        //动画效果
        animationSet.interpolator = BounceInterpolator()
        animationSet.addAnimation(rotateAnim)
        animationSet.addAnimation(scaleAnim)
        animationSet.addAnimation(alphaAnim)
        animationSet.duration = 300//动画时长
        animationSet.repeatCount = 1//设置重复次数
        // Without this the E would snap back to its unrotated, full-size look, and the direction
        // shown would no longer match state.
        animationSet.fillAfter = true//动画执行完后是否停留在执行完的状态

        // Each animation starts from 0 degrees and scale 1, so rotations from earlier questions do
        // not add up.
        iv_img_e.startAnimation(animationSet)
    }

    /**
     * 退出页面
     */
    override fun onBackPressed() {
        // Back does not leave the screen directly; it asks through the dialog first.
        showDialogEye(0)
    }

    companion object {
        /**
         * Intent extra key for the starting eye, read in initData; 0 or a missing extra means the
         * left eye.
         */
        private var EXTRA_TYPE = "type"
        fun getType(): String =
            EXTRA_TYPE
    }

    override fun getLayoutId(): Int {
        return cn.selmedor.eyefocus.R.layout.activity_visual_test3
    }
}
