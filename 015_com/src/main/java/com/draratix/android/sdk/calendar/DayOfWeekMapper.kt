/*
 * Turns a weekday number into the two-letter BYDAY code that buildRecurrenceRule joins for weekly
 * rules, from 0 as "SU" through 6 as "SA"; for example 3 gives "WE".
 */
package com.draratix.android.sdk.calendar

/**
 * Maps a day of the week (0 = Sunday) to its BYDAY recurrence value.
 */
internal class DayOfWeekMapper(private val owner: CalendarEventHandler) : (Short) -> CharSequence {
    override fun invoke(day: Short): CharSequence {
        return when (day.toInt()) {
            0 -> {
                "SU"
            }
            1 -> {
                "MO"
            }
            2 -> {
                "TU"
            }
            3 -> {
                "WE"
            }
            4 -> {
                "TH"
            }
            5 -> {
                "FR"
            }
            6 -> {
                "SA"
            }
            else -> {
                // Values outside 0..6 throw, which addToCalendar reports as invalid params by
                // returning false.
                throw IllegalArgumentException("invalid day of the week: $day")
            }
        }
    }
}
