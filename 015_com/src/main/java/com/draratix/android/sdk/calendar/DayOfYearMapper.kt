package com.draratix.android.sdk.calendar

/**
 * Maps a day of the year to its BYYEARDAY recurrence value.
 */
internal class DayOfYearMapper(private val owner: CalendarEventHandler) : (Short) -> CharSequence {
    override fun invoke(day: Short): CharSequence {
        // Accepts 1..366 and -365..-1, where negatives count back from the year's end.
        if (day == 0.toShort() || day <= -366 || day > 366) throw IllegalArgumentException("invalid day of the year: $day")
        return day.toString()
    }
}
