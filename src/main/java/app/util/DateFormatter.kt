/*
 * Formats times as text: durations as minutes and seconds, and timestamps as month-day, month,
 * month-year or year strings. The date patterns go through Android's date formatter, which uses
 * the default locale.
 */
package app.util

import android.text.format.DateFormat
import java.util.Calendar
import java.util.Date

object DateFormatter {

    // --- Static Date Objects for Reuse ---
    @JvmField
    val nowDate = Date()
    @JvmField
    val otherDate = Date()

    @JvmStatic
    fun formatDuration(durationMillis: Long): String {
        val result = StringBuilder()

        // A value of -1 is read as no duration and shows as 00:00.
        if (durationMillis != -1L) {
            val seconds = (durationMillis / 1000).toInt()
            // Minutes are not capped at 59: 3,725,000 ms gives 3725 s, which shows as 62:05.
            val minute = seconds / 60
            val second = seconds % 60

            if (minute in 0..9) result.append("0")
            result.append(minute).append(":")

            if (second in 0..9) result.append("0")
            result.append(second)
        } else {
            result.append("00:00")
        }

        return result.toString()
    }

    @Synchronized
    fun formatMonthDay(milliseconds: Long): String {
        return DateFormat.format("MMM dd, yyyy", milliseconds).toString()
    }

    @Synchronized
    fun formatMonthOrYear(milliseconds: Long): String {
        // The shared Date objects are rewritten on each call, so the method is synchronized to
        // keep concurrent calls from overwriting each other.
        nowDate.setTime(System.currentTimeMillis())
        otherDate.setTime(milliseconds)

        val calendarNow = Calendar.getInstance()
        val calendarOther = Calendar.getInstance()

        calendarNow.setTime(nowDate)
        calendarOther.setTime(otherDate)

        // A timestamp in the current calendar year gives only the month; otherwise it gives the
        // month and the year.
        return if (calendarNow[Calendar.YEAR] == calendarOther[Calendar.YEAR]) {
            DateFormat.format("MMM", milliseconds).toString()
        } else {
            DateFormat.format("MMM yyyy", milliseconds).toString()
        }
    }

    @Synchronized
    fun formatYear(milliseconds: Long): String {
        return DateFormat.format("yyyy", milliseconds).toString()
    }
}
