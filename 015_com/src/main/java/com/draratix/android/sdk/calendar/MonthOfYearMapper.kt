package com.draratix.android.sdk.calendar

/**
 * Maps a month of the year to its BYMONTH recurrence value.
 */
internal class MonthOfYearMapper(private val owner: CalendarEventHandler) : (Short) -> CharSequence {
    override fun invoke(month: Short): CharSequence {
        // Rejects 0 and anything above 12. Months are 1-based, from January as 1.
        if (month == 0.toShort() || month > 12) throw IllegalArgumentException("invalid month of the year: $month")
        return month.toString()
    }
}
