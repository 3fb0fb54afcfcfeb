/*
 * Adds View extensions: updatePadding changes only the top padding, and clickWithTrigger ignores
 * clicks that arrive within a delay of the last accepted one. The delay and the last accepted time
 * live in the view's own tags, so each view throttles on its own and keeps that state for as long
 * as the view exists.
 */
package cn.selmedor.eyefocus.tool

import android.annotation.SuppressLint
import android.view.View

/**
 * 更新View的顶部内边距
 * */

@SuppressLint("NewApi")
fun View.updatePadding(top: Int = this.paddingTop) {
    // Only the top changes.
    this.setPaddingRelative(paddingStart, top, paddingEnd, paddingBottom)
}

/**
 * View防止重复点击
 * */

fun <T : View> T.clickWithTrigger(time: Long = 600, block: (T) -> Unit) {
    // The delay is stored before the listener is set, so clickEnable reads this view's delay.
    triggerDelay = time
    setOnClickListener {
        if (clickEnable()) {
            block(this)
        }
    }
}

private var <T : View> T.triggerLastTime: Long
    set(value) {
        setTag(1123460103, value)
    }
    get() {
        return if (getTag(1123460103) != null) getTag(1123460103) as Long else -601
    }


private var <T : View> T.triggerDelay: Long
    set(value) {
        setTag(1123461123, value)
    }
    get() {
        return if (getTag(1123461123) != null) getTag(1123461123) as Long else 600
    }


private fun <T : View> T.clickEnable(): Boolean {
    val currentTime = System.currentTimeMillis()
    //相反的判断时间是否小于规定的时间，如果小于就不执行点击事件
    val flag = currentTime - triggerLastTime >= triggerDelay
    // Only accepted clicks move the last time forward. With 600 ms, taps at 0, 300 and 700 run the
    // block at 0 and 700.
    if (flag) {
        triggerLastTime = currentTime
    }
    return flag
}
