/*
 * Turns an MRAID calendar-event JSON string into an Android calendar insert Intent and starts it.
 * createCalendarEvent first checks that a calendar app exists. createAndLaunchCalendarEvent then
 * gets a key/value map from convertToCalendarMapping, copies each entry into the Intent as a Long,
 * Int or String extra, and launches it, logging rather than rethrowing any failure.
 * convertToCalendarMapping requires a title and a parsable start, and adds an optional end,
 * location, description, availability and an RRULE string built by parseCalendarRepeatRule. Dates
 * are parsed by trying a fixed list of patterns in UTC, and the recurrence end is written back in
 * a compact UTC form.
 */
package com.draratix.android.sdk.mraid

import a.b.a.a.c.a.CalendarEvent
import a.b.a.a.c.a.RecurrenceRule
import a.b.a.a.m.CalendarEventHandler
import a.b.a.a.w.DeviceCapabilities
import a.b.a.a.w.ParseResult.ParseFailure
import a.b.a.a.w.ParseResult.ParseSuccess
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import androidx.annotation.Keep
import androidx.annotation.VisibleForTesting
import com.draratix.android.sdk.utility.DraraTixLog
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Handler for calendar event creation requested through MRAID.
 */
@Keep
class CalendarEventController() : CalendarEventHandler {

    /**
     * Checks that a calendar app is available before creating the event in the calendar.
     *
     * @param calEventString string with the JSON calendar event information
     * @param context Context is used when opening the calendar app.
     */
    override fun createCalendarEvent(calEventString: String, context: Context) {
        // Returning here means no mapping is built and no Intent is sent.
        if (!DeviceCapabilities.CalendarAppChecker.isAvailable(context)) {
            DraraTixLog.e("Calendar app is not available on this device")
            return
        }

        createAndLaunchCalendarEvent(calEventString, context)
    }


    /**
     * Converts ad event request params into a calendar app compatible insert request.
     *
     * @param calEventString string with the JSON calendar event information
     * @param context Context to use for opening calendar app.
     */
    @VisibleForTesting
    fun createAndLaunchCalendarEvent(calEventString: String, context: Context) {
        // Every failure, including the IllegalArgumentException thrown during mapping, ends in a
        // debug log, so callers never receive an exception.
        try {
            val eventMap: Map<String, Any> = convertToCalendarMapping(calEventString)

            // ACTION_INSERT with the event MIME type opens the calendar app's insert screen,
            // prefilled from the extras.
            val insertIntent: Intent = Intent(Intent.ACTION_INSERT)
                .setType(CALENDAR_MIME_TYPE)

            // Iterate over key element pairs and depending on the type insert entry into intent
            for (key in eventMap.keys) {
                // Begin and end times arrive as Long and availability as an Int constant;
                // everything else is cast to String, and a value of any other type would throw
                // ClassCastException into the generic catch.
                when (val element = eventMap[key]) {
                    is Long -> insertIntent.putExtra(key, element)
                    is Int -> insertIntent.putExtra(key, element)
                    else -> insertIntent.putExtra(key, element as String)
                }
            }
            // Required because the Context passed in need not be an Activity, and starting an
            // activity from a non-Activity context needs a new task.
            insertIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(insertIntent)
        } catch (e: ActivityNotFoundException) {
            DraraTixLog.d("Calendar app not installed.")
        } catch (e: IllegalArgumentException) {
            DraraTixLog.d("Invalid params for calendar event.")
        } catch (e: Exception) {
            DraraTixLog.d("Error creating calendar event.")
        }
    }

    @VisibleForTesting
    fun convertToCalendarMapping(calEventString: String): Map<String, Any> {
        val eventMap = HashMap<String, Any>()
        // A parse failure is logged and turned into IllegalArgumentException, which the launcher
        // catches.
        val calEvent = when (val parseResult = CalendarEvent.parse(calEventString)) {
            is ParseSuccess -> parseResult.value

            is ParseFailure -> {
                DraraTixLog.e("Unable to parse calendar event")
                throw java.lang.IllegalArgumentException("Unable to parse calendar event")
            }
        }

        val title = calEvent.title
        val description = calEvent.description
        val location = calEvent.location
        val start = calEvent.start
        val end = calEvent.end
        val availability = calEvent.availability
        val recurrence = calEvent.recurrence

        // Both title and start must be non-null; only the title is stored here, and start is
        // validated and stored in the next step.
        when {
            title != null && start != null -> {
                eventMap[CalendarContract.Events.TITLE] = title
            }
            else -> throw IllegalArgumentException("missing description or start fields")
        }

        // An empty start passes the null check above but is rejected here; a valid start is stored
        // as epoch milliseconds.
        if (!start.isNullOrEmpty()) {
            val startTime = parseDate(start) ?: throw IllegalArgumentException("calendar start time is malformed")
            eventMap[CalendarContract.EXTRA_EVENT_BEGIN_TIME] = startTime.time
        } else {
            throw IllegalArgumentException("calendar start is null")
        }

        // End is optional, but a present end that no pattern parses aborts the whole event.
        if (!end.isNullOrEmpty()) {
            val endTime = parseDate(end) ?: throw IllegalArgumentException("calendar end time is malformed")
            eventMap[CalendarContract.EXTRA_EVENT_END_TIME] = endTime.time
        }

        location?.let {
            eventMap[CalendarContract.Events.EVENT_LOCATION] = location
        }

        description?.let {
            eventMap[CalendarContract.Events.DESCRIPTION] = description
        }

        // Only the exact string "transparent" maps to free; any other non-null value, such as
        // "opaque", maps to busy.
        availability?.let {
            eventMap[CalendarContract.Events.AVAILABILITY] =
                if (availability == "transparent") CalendarContract.Events.AVAILABILITY_FREE else CalendarContract.Events.AVAILABILITY_BUSY
        }

        recurrence?.let {
            eventMap[CalendarContract.Events.RRULE] = parseCalendarRepeatRule(recurrence)
        }

        return eventMap
    }

    /**
     * Builds an RRULE from semicolon-terminated parts; a null frequency yields an empty string.
     * Example: weekly, interval 2, days [1,3] gives "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;".
     */
    private fun parseCalendarRepeatRule(rule: RecurrenceRule): String {
        val builder = StringBuilder()
        rule.frequency?.let { frequency: String ->
            var interval = rule.interval
            // A non-positive interval is collapsed to -1, which every branch treats as "omit
            // INTERVAL", so an interval of 0 produces no INTERVAL part.
            if (interval <= 0)
                interval = -1

            when (frequency) {
                "daily" -> {
                    builder.append("FREQ=DAILY;")

                    if (interval != (-1).toShort()) {
                        builder.append("INTERVAL=$interval;")
                    }
                }

                "weekly" -> {
                    builder.append("FREQ=WEEKLY;")

                    if (interval != (-1).toShort()) {
                        builder.append("INTERVAL=$interval;")
                    }

                    val daysInWeek = rule.daysInWeek

                    // Weekly and monthly rules must list days and throw otherwise, while yearly
                    // days and months are both optional.
                    if (daysInWeek.isEmpty()) {
                        throw java.lang.IllegalArgumentException("invalid daysInWeek")
                    }

                    builder.append("BYDAY=${translateWeekShortsToDays(daysInWeek)};")
                }

                "monthly" -> {
                    builder.append("FREQ=MONTHLY;")

                    if (interval != (-1).toShort()) {
                        builder.append("INTERVAL=$interval;")
                    }

                    val daysInMonth = rule.daysInMonth

                    if (daysInMonth.isEmpty()) {
                        throw java.lang.IllegalArgumentException("invalid daysInMonth")
                    }

                    builder.append("BYMONTHDAY=${translateMonthShortsToDays(daysInMonth)};")
                }

                "yearly" -> {
                    builder.append("FREQ=YEARLY;")

                    if (interval != (-1).toShort()) {
                        builder.append("INTERVAL=$interval;")
                    }

                    val daysInYear = rule.daysInYear
                    if (daysInYear.isNotEmpty()) {
                        builder.append("BYYEARDAY=${translateYearShortsToDays(daysInYear)};")
                    }

                    val monthsInYear = rule.monthsInYear
                    if (monthsInYear.isNotEmpty()) {
                        builder.append("BYMONTH=${translateYearShortsToMonths(monthsInYear)};")
                    }
                }

                else -> {
                    throw java.lang.IllegalArgumentException("unsupported frequency: $frequency")
                }
            }

            // The until date must parse with parseDate, or the !! throws NullPointerException,
            // which the launcher's generic catch logs; it is then re-emitted in
            // DATE_EXPIRATION_FORMAT.
            rule.until?.let {
                parseDate(it)!!.let { until ->
                    formatDate(until)?.let { untilStr ->
                        builder.append("UNTIL=$untilStr;")
                    } ?: run {
                        throw java.lang.IllegalArgumentException("calendar recurrence expiration time is malformed")
                    }
                }
            }
        }

        return builder.toString()
    }

    private fun translateWeekShortsToDays(daysInWeek: ShortArray): String {
        return if (daysInWeek.isNotEmpty()) {
            daysInWeek.joinToString(",") { dayNumberToDayOfWeekString(it.toInt()) }
        } else {
            throw java.lang.IllegalArgumentException("must have at least 1 day of the week")
        }
    }

    private fun translateMonthShortsToDays(daysInMonth: ShortArray): String {
        return if (daysInMonth.isNotEmpty()) {
            daysInMonth.joinToString(",") { convertToDayOfMonthString(it.toInt()) }
        } else {
            throw java.lang.IllegalArgumentException("must have at least 1 day of the month")
        }
    }

    private fun translateYearShortsToDays(daysInYear: ShortArray): String {
        return if (daysInYear.isNotEmpty()) {
            daysInYear.joinToString(",") { convertToDayOfYearString(it.toInt()) }
        } else {
            throw java.lang.IllegalArgumentException("must have at least 1 day of the year")
        }
    }


    private fun translateYearShortsToMonths(monthsInYear: ShortArray): String {
        return if (monthsInYear.isNotEmpty()) {
            monthsInYear.joinToString(",") { convertToMonthOfYearString(it.toInt()) }
        } else {
            throw java.lang.IllegalArgumentException("must have at least 1 month of the year")
        }
    }

    /**
     * Maps 0 to Sunday through 6 to Saturday; for example, [0,6] becomes "SU,SA".
     */
    private fun dayNumberToDayOfWeekString(number: Int): String {
        return when (number) {
            0 -> "SU"
            1 -> "MO"
            2 -> "TU"
            3 -> "WE"
            4 -> "TH"
            5 -> "FR"
            6 -> "SA"
            else -> throw java.lang.IllegalArgumentException("invalid day of the week: $number")
        }
    }

    private fun convertToDayOfMonthString(number: Int): String {
        // Zero and values beyond the MAX_NUMBER_DAYS_IN_MONTH bounds throw; negative values pass
        // through unchanged, so -1 becomes "-1" and 15 becomes "15".
        if (number == 0 || number <= -MAX_NUMBER_DAYS_IN_MONTH || number > MAX_NUMBER_DAYS_IN_MONTH) {
            throw java.lang.IllegalArgumentException("invalid day of the month: $number")
        }
        return number.toString()
    }

    private fun convertToDayOfYearString(number: Int): String {
        // Same check as the month-day version, but bounded by MAX_NUMBER_DAYS_IN_YEAR.
        if (number == 0 || number <= -MAX_NUMBER_DAYS_IN_YEAR || number > MAX_NUMBER_DAYS_IN_YEAR) {
            throw java.lang.IllegalArgumentException("invalid day of the year: $number")
        }
        return number.toString()
    }

    private fun convertToMonthOfYearString(number: Int): String {
        // Zero and values above 12 throw, so 12 becomes "12" and 13 is rejected.
        if (number == 0 || number > MAX_NUMBER_MONTHS_IN_YEAR) {
            throw java.lang.IllegalArgumentException("invalid month of the year: $number")
        }
        return number.toString()
    }

    /**
     * Creates a fresh formatter on each call, so no SimpleDateFormat instance is shared between
     * threads; returns null and logs if formatting fails.
     */
    private fun formatDate(date: Date): String? {
        return try {
            val sdf = SimpleDateFormat(DATE_EXPIRATION_FORMAT, Locale.US)
            // Formatting in UTC makes the literal 'Z' in DATE_EXPIRATION_FORMAT match the real
            // offset.
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            sdf.format(date)
        } catch (e: java.lang.Exception) {
            DraraTixLog.e(e.message)
            null
        }
    }

    companion object {
        /**
         * parseDate takes the first pattern that parses, and SimpleDateFormat.parse(String) may
         * succeed without consuming trailing text. Patterns with milliseconds or a zone therefore
         * come before shorter ones; otherwise "…T10:00:00.500+0100" would match a shorter pattern,
         * and the offset or milliseconds would be silently dropped.
         */
        private val DATE_FORMATS: List<String> = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssX",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mmX",
            "yyyy-MM-dd'T'HH:mmZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm",
            "yyyyMMdd'T'HH:mm:ss.SSSX",
            "yyyyMMdd'T'HH:mm:ss.SSSZ",
            "yyyyMMdd'T'HH:mm:ssX",
            "yyyyMMdd'T'HH:mm:ssZ",
            "yyyyMMdd'T'HH:mmX",
            "yyyyMMdd'T'HH:mmZ",
            "yyyyMMdd'T'HH:mm:ss.SSS",
            "yyyyMMdd'T'HH:mm:ss",
            "yyyyMMdd'T'HH:mm",
            // and the same, no-colons patterns
            "yyyy-MM-dd'T'HHmmss.SSSX",
            "yyyy-MM-dd'T'HHmmss.SSSZ",
            "yyyy-MM-dd'T'HHmmssX",
            "yyyy-MM-dd'T'HHmmssZ",
            "yyyy-MM-dd'T'HHmmX",
            "yyyy-MM-dd'T'HHmmZ",
            "yyyy-MM-dd'T'HHmmss.SSS",
            "yyyy-MM-dd'T'HHmmss",
            "yyyy-MM-dd'T'HHmm",
            "yyyyMMdd'T'HHmmss.SSSX",
            "yyyyMMdd'T'HHmmss.SSSZ",
            "yyyyMMdd'T'HHmmssX",
            "yyyyMMdd'T'HHmmssZ",
            "yyyyMMdd'T'HHmmX",
            "yyyyMMdd'T'HHmmZ",
            "yyyyMMdd'T'HHmmss.SSS",
            "yyyyMMdd'T'HHmmss",
            "yyyyMMdd'T'HHmm"
        )
        // Expiration is always formatted in UTC.
        private const val DATE_EXPIRATION_FORMAT = "yyyyMMdd'T'HHmmss'Z'"
        /**
         * Public, so other code can build or match the same calendar insert type.
         */
        const val CALENDAR_MIME_TYPE = "vnd.android.cursor.item/event"

        private const val MAX_NUMBER_DAYS_IN_MONTH = 31
        private const val MAX_NUMBER_MONTHS_IN_YEAR = 12
        /**
         * 366 allows the last day of a leap year.
         */
        private const val MAX_NUMBER_DAYS_IN_YEAR = 366

        /**
         * Returns the instant for the first matching pattern, or null when none match. Patterns
         * without a zone are read as UTC, so "2030-01-01T00:00" is taken as midnight UTC.
         */
        @Keep
        fun parseDate(dateTime: String) : Date? {
            var parsedDate : Date? = null
            var matchedFormat : String? = null

            for(format in DATE_FORMATS) {
                try {
                    // A new formatter per pattern keeps the UTC zone and pattern state from
                    // leaking between attempts.
                    val formatter = SimpleDateFormat(format, Locale.US).apply {
                        this.timeZone = TimeZone.getTimeZone("UTC")
                    }
                    parsedDate = formatter.parse(dateTime)
                } catch(ignored: IllegalArgumentException) {
                } catch(ignored: ParseException) {
                }

                // Stops at the first success so that the ordering in DATE_FORMATS decides the
                // match.
                if(parsedDate != null) {
                    matchedFormat = format
                    break
                }
            }

            if(parsedDate == null) {
                DraraTixLog.d("No parser for  $dateTime")
            } else {
                DraraTixLog.d("$dateTime parsed with $matchedFormat")
            }

            return parsedDate
        }
    }
}
