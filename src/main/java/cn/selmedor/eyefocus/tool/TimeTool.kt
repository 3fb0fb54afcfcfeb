/*
 * Converts between epoch timestamps and formatted date strings with Locale.CHINA formatting in the
 * default time zone. Some methods take milliseconds and others seconds. The day helpers work in
 * seconds: they find a day's midnight by formatting to a yyyy-MM-dd string and parsing it back,
 * then divide by 86400 to count whole days.
 */
package cn.selmedor.eyefocus.tool

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 *
 * 毫秒和时间相互转换： 指定格式就好了
 * 秒和时间相互转换
 *
 * */
class TimeTool {

    fun timestampToTime(timestamp: String?, timeFormat: String?): String {
        val sdr = SimpleDateFormat(timeFormat, Locale.CHINA)
        // timestamp is in milliseconds. A null or non-numeric string throws NumberFormatException.
        val time = java.lang.Long.valueOf(timestamp)
        return sdr.format(Date(time))
    }

    fun timestampToTime2(timestamp: String?, timeFormat: String?): String {
        val sdr = SimpleDateFormat(timeFormat, Locale.CHINA)
        // Seconds are scaled to milliseconds, e.g. "60" becomes 60000.
        val time = java.lang.Long.valueOf(timestamp) * 1000
        return sdr.format(Date(time))
    }

    fun getTimestamp(time: String?, type: String = "yyyy年MM月dd日 HH时mm分ss秒"): String? {
        val format = SimpleDateFormat(type, Locale.CHINA)
        // Returns whole seconds, or null when the text does not match the pattern.
        return try {
            val parse = format.parse(time)
            (parse.time / 1000).toString()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 将时间转换为星期
     */
    fun timestampToWeek(time: String): String? {
        val format = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
        // time is seconds parsed as an Int, then multiplied by 1000L so the product is a Long and
        // does not overflow Int.
        val mTime = format.format(Date(time.toInt() * 1000L))

        // Formatting and then parsing again reaches a Calendar; the round trip drops the time of
        // day.
        return timeToWeek(mTime, "yyyy年MM月dd日")
    }

    fun timeToWeek(times: String?, timesFormat: String?): String? {
        val format = SimpleDateFormat(timesFormat, Locale.CHINA)
        var dayOfWeek = 0
        try {
            val parse = format.parse(times)
            val cal = Calendar.getInstance()
            cal.time = parse
            // Calendar numbers Sunday as 1 through Saturday as 7, which matches the branches
            // below.
            dayOfWeek = cal[Calendar.DAY_OF_WEEK]

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // dayOfWeek stays 0 when parsing fails, and 0 falls through to null.
        return when (dayOfWeek) {
            1 -> {
                "周日"
            }
            2 -> {
                "周一"
            }
            3 -> {
                "周二"
            }
            4 -> {
                "周三"
            }
            5 -> {
                "周四"
            }
            6 -> {
                "周五"
            }
            7 -> {
                "周六"
            }
            else -> {
                null
            }
        }
    }

    /**
     * Truncates a seconds timestamp to the start of its day, e.g. midnight plus 3600 returns that
     * midnight.
     */
    fun getNoHourTime(time: Long): Long {
        //将时间戳转换成时间
        val date = timestampToTime2(time.toString(), "yyyy-MM-dd")
        //将时间转换成时间戳
        val timestamp = getTimestamp(date, "yyyy-MM-dd")

        if (timestamp == null) {
            // A failed parse shows up as NullPointerException rather than as a returned value.
            throw  NullPointerException()

        } else {
            return timestamp.toLong()
        }

    }

    //与今天零点相差的天数
    fun getTimestampTime(time: Long): Int {
        //当前时间No天的开始

        val noHourTime = getNoHourTime((System.currentTimeMillis() / 1000))
        // time is in seconds. Integer division truncates toward zero, e.g. midnight plus 2*86400
        // gives 2, midnight minus 3600 gives 0, and midnight minus 90000 gives -1.
        return if (time == noHourTime) {
            0
        } else {
            ((time - noHourTime) / (24 * 60 * 60)).toInt()
        }

    }

    //早于今天零点的天数，不早于时返回0
    fun getTimestampTime2(time: Long): Int {
        //当前时间No天的开始

        val noHourTime = getNoHourTime((System.currentTimeMillis() / 1000))
        // Times at or after today's midnight give 0. Earlier times count whole days back, e.g.
        // midnight minus 90000 gives 1.
        return if (time >= noHourTime) {
            0
        } else {
            ((noHourTime - time) / (24 * 60 * 60)).toInt()
        }

    }

}
