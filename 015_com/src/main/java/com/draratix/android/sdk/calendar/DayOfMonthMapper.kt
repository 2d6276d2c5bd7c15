package com.draratix.android.sdk.calendar

/**
 * Maps a day of the month to its BYMONTHDAY recurrence value.
 */
internal class DayOfMonthMapper(private val owner: CalendarEventHandler) : (Short) -> CharSequence {
    override fun invoke(day: Short): CharSequence {
        // Accepts 1..31 and -30..-1, where negatives count back from the month's end.
        if (day == 0.toShort() || day <= -31 || day > 31) throw IllegalArgumentException("invalid day of the month: $day")
        return day.toString()
    }
}
