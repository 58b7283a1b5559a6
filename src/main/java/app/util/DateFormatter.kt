package app.util

import textformat.DateFormats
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

        // -1 renders as 00:00. Minutes never wrap into hours, so 3725000 ms gives 62:05.
        if (durationMillis != -1L) {
            val seconds = (durationMillis / 1000).toInt()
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
        return DateFormats.format("MMM dd, yyyy", milliseconds)
    }

    /**
     * Synchronized because the shared Date fields are reused. The month shows alone within the
     * current year, with the year otherwise.
     */
    @Synchronized
    fun formatMonthOrYear(milliseconds: Long): String {
        nowDate.setTime(System.currentTimeMillis())
        otherDate.setTime(milliseconds)

        val calendarNow = Calendar.getInstance()
        val calendarOther = Calendar.getInstance()

        calendarNow.setTime(nowDate)
        calendarOther.setTime(otherDate)

        return if (calendarNow[Calendar.YEAR] == calendarOther[Calendar.YEAR]) {
            DateFormats.format("MMM", milliseconds)
        } else {
            DateFormats.format("MMM yyyy", milliseconds)
        }
    }

    @Synchronized
    fun formatYear(milliseconds: Long): String {
        return DateFormats.format("yyyy", milliseconds)
    }
}
