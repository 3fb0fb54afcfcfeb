/*
 * Runs a fourteen-plate colour vision quiz. initData builds a fixed question list, shows the first
 * plate and wires the four option rows to selectOption. Each pick scores the answer against the
 * question's expected text, advances currentIndex and calls showQuestion, which loads the next
 * image and shuffles the first three option texts into rows A to C while row D holds the list's
 * fourth entry. currentIndex is 1-based and shared by both methods; when it reaches 15, the score
 * is passed to ColorBlindness3Activity under its gradeKey and this screen finishes. A busy flag
 * ignores further picks for 500 ms after each answer.
 */
package cn.selmedor.eyefocus.view

import android.os.Handler
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import cn.selmedor.eyefocus.R
import cn.selmedor.eyefocus.base.BaseActivity
import cn.selmedor.eyefocus.bean.ColorBlindness2bean
import cn.selmedor.eyefocus.tool.SPUtils
import cn.selmedor.eyefocus.tool.clickWithTrigger
import cn.selmedor.eyefocus.tool.csj.BannerTool
import cn.selmedor.eyefocus.tool.loadDefaultImage
import org.jetbrains.anko.startActivity
import kotlin.random.Random

class ColorBlindness2Activity : BaseActivity() {
    /**
     * Running total: 4 per exact answer, 1 per other wrong answer and 0 for the 看不清楚 option, so
     * fourteen plates give at most 56.
     */
    private var score = 0
    /**
     * True from a pick until the delayed reset in selectOption runs, so taps in that window are
     * dropped.
     */
    private var busy = false
    /**
     * Filled once by loadQuestions and read by 1-based plate number minus one, so entry 0 is plate
     * 1.
     */
    private var questions = mutableListOf<ColorBlindness2bean>()
    /**
     * 1-based number of the plate on screen; 15 means all fourteen are answered and is the exit
     * value checked in both selectOption and showQuestion.
     */
    private var currentIndex = 1

    override fun getLayoutId() = R.layout.activity_color_blindness2

    override fun initData() {
        super.initData()
        // The banner is only attached when the stored csj_switch value equals 1.
        if (SPUtils.getData("csj_switch", 1, "key") == 1) {
            BannerTool.setBanner(findViewCached(R.id.express_container) as FrameLayout, this, 0, 0);
        }
        // Questions must be loaded before showQuestion runs, because it indexes into the list.
        loadQuestions()
        showQuestion(currentIndex)

        (findViewCached(R.id.ll_a) as LinearLayout).clickWithTrigger { selectOption(1) }
        (findViewCached(R.id.ll_b) as LinearLayout).clickWithTrigger { selectOption(2) }
        (findViewCached(R.id.ll_c) as LinearLayout).clickWithTrigger { selectOption(3) }
        (findViewCached(R.id.ll_d) as LinearLayout).clickWithTrigger { selectOption(4) }
    }

    private fun loadQuestions() {
        // Each question holds its image in img2, the exact text counted as correct in words, and
        // four options. In every question the first option repeats words and the fourth is 看不清楚,
        // which showQuestion always puts in row D.
        val q1 = ColorBlindness2bean().apply {
            img2 = "https://images.example/app/%E8%A7%86%E5%8A%9Bapp/%E8%89%B2%E7%9B%B2%E6%A3%80%E6%B5%8B%E5%9B%BE%E7%89%87/1-1.png"
            words = "RY"
            allWords = arrayListOf(
                ColorBlindness2bean.DataBean(4, "RY"),
                ColorBlindness2bean.DataBean(1, "PS"),
                ColorBlindness2bean.DataBean(1, "TY"),
                ColorBlindness2bean.DataBean(0, "看不清楚")
            )
        }
        val q2 = ColorBlindness2bean().apply {
            img2 = "https://images.example/app/%E8%A7%86%E5%8A%9Bapp/%E8%89%B2%E7%9B%B2%E6%A3%80%E6%B5%8B%E5%9B%BE%E7%89%87/1-2.png"
            words = "M"
            allWords = arrayListOf(
                ColorBlindness2bean.DataBean(4, "M"),
                ColorBlindness2bean.DataBean(1, "N"),
                ColorBlindness2bean.DataBean(1, "V"),
                ColorBlindness2bean.DataBean(0, "看不清楚")
            )
        }
        val q3 = ColorBlindness2bean().apply {
            img2 = "https://images.example/app/%E8%A7%86%E5%8A%9Bapp/%E8%89%B2%E7%9B%B2%E6%A3%80%E6%B5%8B%E5%9B%BE%E7%89%87/1-3.png"
            words = "BE"
            allWords = arrayListOf(
                ColorBlindness2bean.DataBean(4, "BE"),
                ColorBlindness2bean.DataBean(1, "PF"),
                ColorBlindness2bean.DataBean(1, "RT"),
                ColorBlindness2bean.DataBean(0, "看不清楚")
            )
        }
        val q4 = ColorBlindness2bean().apply {
            img2 = "https://images.example/app/%E8%A7%86%E5%8A%9Bapp/%E8%89%B2%E7%9B%B2%E6%A3%80%E6%B5%8B%E5%9B%BE%E7%89%87/1-4.png"
            words = "三角形"
            allWords = arrayListOf(
                ColorBlindness2bean.DataBean(4, "三角形"),
                ColorBlindness2bean.DataBean(1, "长方形"),
                ColorBlindness2bean.DataBean(1, "五角星"),
                ColorBlindness2bean.DataBean(0, "看不清楚")
            )
        }
        val q5 = ColorBlindness2bean().apply {
            img2 = "https://images.example/app/%E8%A7%86%E5%8A%9Bapp/%E8%89%B2%E7%9B%B2%E6%A3%80%E6%B5%8B%E5%9B%BE%E7%89%87/1-5.png"
            words = "8"
            allWords = arrayListOf(
                ColorBlindness2bean.DataBean(4, "8"),
                ColorBlindness2bean.DataBean(1, "1"),
                ColorBlindness2bean.DataBean(1, "0"),
                ColorBlindness2bean.DataBean(0, "看不清楚")
            )
        }
        val q6 = ColorBlindness2bean().apply {
            img2 = "https://images.example/app/%E8%A7%86%E5%8A%9Bapp/%E8%89%B2%E7%9B%B2%E6%A3%80%E6%B5%8B%E5%9B%BE%E7%89%87/1-6.png"
            words = "H"
            allWords = arrayListOf(
                ColorBlindness2bean.DataBean(4, "H"),
                ColorBlindness2bean.DataBean(1, "N"),
                ColorBlindness2bean.DataBean(1, "O"),
                ColorBlindness2bean.DataBean(0, "看不清楚")
            )
        }
        val q7 = ColorBlindness2bean().apply {
            img2 = "https://images.example/app/%E8%A7%86%E5%8A%9Bapp/%E8%89%B2%E7%9B%B2%E6%A3%80%E6%B5%8B%E5%9B%BE%E7%89%87/1-7.png"
            words = "公鸡"
            allWords = arrayListOf(
                ColorBlindness2bean.DataBean(4, "公鸡"),
                ColorBlindness2bean.DataBean(1, "兔"),
                ColorBlindness2bean.DataBean(1, "青蛙"),
                ColorBlindness2bean.DataBean(0, "看不清楚")
            )
        }
        val q8 = ColorBlindness2bean().apply {
            img2 = "https://images.example/app/%E8%A7%86%E5%8A%9Bapp/%E8%89%B2%E7%9B%B2%E6%A3%80%E6%B5%8B%E5%9B%BE%E7%89%87/2-1.png"
            words = "正方形"
            allWords = arrayListOf(
                ColorBlindness2bean.DataBean(4, "正方形"),
                ColorBlindness2bean.DataBean(1, "三角形"),
                ColorBlindness2bean.DataBean(1, "五边形"),
                ColorBlindness2bean.DataBean(0, "看不清楚")
            )
        }
        val q9 = ColorBlindness2bean().apply {
            img2 = "https://images.example/app/%E8%A7%86%E5%8A%9Bapp/%E8%89%B2%E7%9B%B2%E6%A3%80%E6%B5%8B%E5%9B%BE%E7%89%87/2-2.png"
            words = "3"
            allWords = arrayListOf(
                ColorBlindness2bean.DataBean(4, "3"),
                ColorBlindness2bean.DataBean(1, "8"),
                ColorBlindness2bean.DataBean(1, "2"),
                ColorBlindness2bean.DataBean(0, "看不清楚")
            )
        }
        val q10 = ColorBlindness2bean().apply {
            img2 = "https://images.example/app/%E8%A7%86%E5%8A%9Bapp/%E8%89%B2%E7%9B%B2%E6%A3%80%E6%B5%8B%E5%9B%BE%E7%89%87/2-3.png"
            words = "8"
            allWords = arrayListOf(
                ColorBlindness2bean.DataBean(4, "8"),
                ColorBlindness2bean.DataBean(1, "3"),
                ColorBlindness2bean.DataBean(1, "2"),
                ColorBlindness2bean.DataBean(0, "看不清楚")
            )
        }
        val q11 = ColorBlindness2bean().apply {
            img2 = "https://images.example/app/%E8%A7%86%E5%8A%9Bapp/%E8%89%B2%E7%9B%B2%E6%A3%80%E6%B5%8B%E5%9B%BE%E7%89%87/2-4.png"
            words = "806"
            allWords = arrayListOf(
                ColorBlindness2bean.DataBean(4, "806"),
                ColorBlindness2bean.DataBean(1, "026"),
                ColorBlindness2bean.DataBean(1, "952"),
                ColorBlindness2bean.DataBean(0, "看不清楚")
            )
        }
        val q12 = ColorBlindness2bean().apply {
            img2 = "https://images.example/app/%E8%A7%86%E5%8A%9Bapp/%E8%89%B2%E7%9B%B2%E6%A3%80%E6%B5%8B%E5%9B%BE%E7%89%87/2-5.png"
            words = "马"
            allWords = arrayListOf(
                ColorBlindness2bean.DataBean(4, "马"),
                ColorBlindness2bean.DataBean(1, "鸡"),
                ColorBlindness2bean.DataBean(1, "蛇"),
                ColorBlindness2bean.DataBean(0, "看不清楚")
            )
        }
        val q13 = ColorBlindness2bean().apply {
            img2 = "https://images.example/app/%E8%A7%86%E5%8A%9Bapp/%E8%89%B2%E7%9B%B2%E6%A3%80%E6%B5%8B%E5%9B%BE%E7%89%87/2-6.png"
            words = "9"
            allWords = arrayListOf(
                ColorBlindness2bean.DataBean(4, "9"),
                ColorBlindness2bean.DataBean(1, "0"),
                ColorBlindness2bean.DataBean(1, "5"),
                ColorBlindness2bean.DataBean(0, "看不清楚")
            )
        }
        val q14 = ColorBlindness2bean().apply {
            img2 = "https://images.example/app/%E8%A7%86%E5%8A%9Bapp/%E8%89%B2%E7%9B%B2%E6%A3%80%E6%B5%8B%E5%9B%BE%E7%89%87/2-7.png"
            words = "N"
            allWords = arrayListOf(
                ColorBlindness2bean.DataBean(4, "N"),
                ColorBlindness2bean.DataBean(1, "P"),
                ColorBlindness2bean.DataBean(1, "R"),
                ColorBlindness2bean.DataBean(0, "看不清楚")
            )
        }
        // Add order is plate order. Adding or removing a plate also means changing the literal 14
        // and 15 bounds in showQuestion and selectOption.
        questions.add(q1)
        questions.add(q2)
        questions.add(q3)
        questions.add(q4)
        questions.add(q5)
        questions.add(q6)
        questions.add(q7)
        questions.add(q8)
        questions.add(q9)
        questions.add(q10)
        questions.add(q11)
        questions.add(q12)
        questions.add(q13)
        questions.add(q14)
    }

    private fun selectOption(optionIndex: Int) {
        // Handles a pick that arrives once currentIndex is 15: it opens the result screen rather
        // than reading questions[14], which does not exist.
        if (currentIndex == 15) {
            startActivity<ColorBlindness3Activity>(ColorBlindness3Activity.gradeKey to score)
            finish()
            return
        }
        // busy is checked after the exit guard, so the debounce never blocks the end-of-test path.
        if (busy) return
        busy = true

        // 更新选择状态
        (findViewCached(R.id.ll_a) as LinearLayout).isSelected = (optionIndex == 1)
        (findViewCached(R.id.ll_b) as LinearLayout).isSelected = (optionIndex == 2)
        (findViewCached(R.id.ll_c) as LinearLayout).isSelected = (optionIndex == 3)
        (findViewCached(R.id.ll_d) as LinearLayout).isSelected = (optionIndex == 4)

        // 获取当前题目与用户选择的答案
        val question = questions[currentIndex-1]
        // Scoring uses the text shown in the chosen row, because showQuestion shuffles which
        // option lands in rows A to C.
        val selected = when (optionIndex) {
            1 -> (findViewCached(R.id.tv_a) as TextView).text.toString()
            2 -> (findViewCached(R.id.tv_b) as TextView).text.toString()
            3 -> (findViewCached(R.id.tv_c) as TextView).text.toString()
            else -> (findViewCached(R.id.tv_d) as TextView).text.toString()
        }

        // Example: 10 exact answers, 3 other wrong picks and 1 看不清楚 give 10*4 + 3*1 + 0 = 43.
        if (selected == question.words) {
            score += 4
        } else if (selected != "看不清楚") {
            score += 1
        }
        // Pre-increment: after the fourteenth answer currentIndex becomes 15, and showQuestion
        // opens the result screen with the final score.
        showQuestion(++currentIndex)

        // Handler() with no argument is bound to the calling thread's looper, here the UI thread,
        // so busy is cleared there 500 ms later.
        Handler().postDelayed({
            busy = false
        }, 500)
    }

    private fun showQuestion(index: Int) {
        // Returns before currentIndex is assigned, so the value set by the caller stays.
        if (index == 15) {
            startActivity<ColorBlindness3Activity>(ColorBlindness3Activity.gradeKey to score)
            finish()
            return
        }

        // Syncs currentIndex for the first call from initData, then clears the highlight left by
        // the previous pick.
        currentIndex = index
        (findViewCached(R.id.ll_a) as LinearLayout).isSelected = false
        (findViewCached(R.id.ll_b) as LinearLayout).isSelected = false
        (findViewCached(R.id.ll_c) as LinearLayout).isSelected = false
        (findViewCached(R.id.ll_d) as LinearLayout).isSelected = false
        val question = questions[index - 1]

        (findViewCached(R.id.tv_pro) as TextView).text = "测试进度: $index / 14"
        (findViewCached(R.id.pb_p2) as ProgressBar).progress = index
        val ivImg = findViewCached(R.id.iv_img) as ImageView
        ivImg.loadDefaultImage(question.img2)
        // Each options list needs at least four entries, because index 3 is read directly for row
        // D and only indices 0 to 2 are shuffled.
        val options = question.allWords
        val random = Random
        // index1 and index2 are drawn from 0..2. On a clash, index2 becomes 0 unless index1 is 0,
        // in which case it becomes 1. Example: both draw 2, so index2 becomes 0 and index3 below
        // becomes 1, giving rows A to C the order 2, 0, 1.
        val index1 = random.nextInt(3)
        var index2 = random.nextInt(3)
        if (index1 == index2) {
            index2 = if (index1 >= 1) 0 else 1
        }
        // 第三个选项取前两个未使用的下标
        val index3 = if (index1 != 0 && index2 != 0) {
            0
        } else if (index1 != 1 && index2 != 1) {
            1
        } else if (index1 != 2 && index2 != 2) {
            2
        } else {
            0
        }
        (findViewCached(R.id.tv_a) as TextView).text = options[index1].selWords
        (findViewCached(R.id.tv_b) as TextView).text = options[index2].selWords
        (findViewCached(R.id.tv_c) as TextView).text = options[index3].selWords
        (findViewCached(R.id.tv_d) as TextView).text = options[3].selWords
    }
}
