/*
 * Lays five NumberPicker wheels in a row and converts between their values and a Calendar in the
 * device's default time zone. Timestamps come in as seconds through setCurrentTime and go out as
 * seconds or as formatted text, and both outputs read the wheels through selected(). The day
 * wheel's upper bound follows the chosen year and month, and isDate decides both which wheels show
 * and whether hour and minute count in the result.
 */
package cn.selmedor.eyefocus.tool.time

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 时间滚轮: 年 月 日, setIsDate(false) 时再加 时 分
 */
class TimeWheelView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val year = NumberPicker(context)
    private val month = NumberPicker(context)
    private val day = NumberPicker(context)
    private val hour = NumberPicker(context)
    private val minute = NumberPicker(context)
    private var isDate = true

    init {
        orientation = HORIZONTAL
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        // The year range is fixed when the view is created: 1970 to ten years after that year.
        year.minValue = 1970
        year.maxValue = thisYear + 10
        month.minValue = 1
        month.maxValue = 12
        day.minValue = 1
        hour.minValue = 0
        hour.maxValue = 23
        minute.minValue = 0
        minute.maxValue = 59
        for (picker in listOf(year, month, day, hour, minute)) {
            // Zero width with weight 1 splits the row evenly among the visible wheels; GONE wheels
            // take no share.
            addView(picker, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        // Only year and month change a month's length, so only they refresh the day wheel's bound.
        year.setOnValueChangedListener { _, _, _ -> updateDays() }
        month.setOnValueChangedListener { _, _, _ -> updateDays() }
        // The wheels start at the current time, cut to whole seconds.
        setCurrentTime((System.currentTimeMillis() / 1000).toString())
        setIsDate(true)
    }

    // true: 只选日期; false: 日期和时分
    fun setIsDate(isDate: Boolean) {
        this.isDate = isDate
        hour.visibility = if (isDate) View.GONE else View.VISIBLE
        minute.visibility = if (isDate) View.GONE else View.VISIBLE
    }

    // seconds: 秒级时间戳
    fun setCurrentTime(seconds: String) {
        val calendar = Calendar.getInstance()
        // The text must parse as a Long, or toLong throws NumberFormatException.
        calendar.timeInMillis = seconds.toLong() * 1000
        year.value = calendar.get(Calendar.YEAR)
        month.value = calendar.get(Calendar.MONTH) + 1
        // The bound is set before day.value, so the day is checked against the new month's length:
        // for example, 31 is set only after a 31-day month has raised the maximum to 31.
        updateDays()
        day.value = calendar.get(Calendar.DAY_OF_MONTH)
        hour.value = calendar.get(Calendar.HOUR_OF_DAY)
        minute.value = calendar.get(Calendar.MINUTE)
    }

    fun getDisplayCenterTime(): String {
        val pattern = if (isDate) "yyyy-MM-dd" else "yyyy-MM-dd HH:mm"
        return SimpleDateFormat(pattern, Locale.CHINA).format(selected().time)
    }

    // 选中的时间, 秒
    fun getLongTime(): Long {
        return selected().timeInMillis / 1000
    }

    // The day wheel only offers the days of the chosen month
    private fun updateDays() {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(year.value, month.value - 1, 1)
        // Months are 0-based in Calendar, so the wheel's value is lowered by one; year 2024, month
        // 2 gives 29 and 2023, month 2 gives 28.
        day.maxValue = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    private fun selected(): Calendar {
        val calendar = Calendar.getInstance()
        // clear() zeroes the fields that are not set, so date mode gives local midnight of the
        // chosen day, and seconds and milliseconds are always 0.
        calendar.clear()
        if (isDate) {
            calendar.set(year.value, month.value - 1, day.value)
        } else {
            calendar.set(year.value, month.value - 1, day.value, hour.value, minute.value)
        }
        return calendar
    }
}
