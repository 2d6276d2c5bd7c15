/*
 * Turns a JSON calendar event string into a map of CalendarContract column keys, plus "beginTime"
 * and "endTime", for adding an event to the device calendar. parseCalendarEvent first calls
 * parseEvent to read the JSON fields into a CalendarEvent. It then checks that the title and start
 * are present and converts dates with DateParser. It copies only the optional fields that are
 * present, and turns any recurrence into an RFC 5545 RRULE string through buildRecurrenceRule. The
 * rule builder checks each numeric list through the join helpers, and every failure on the way
 * reaches the caller as an IllegalArgumentException.
 */
package com.draratix.android.sdk.calendar

import android.provider.CalendarContract
import com.draratix.android.sdk.api.data.CalendarEvent
import com.draratix.android.sdk.api.data.RecurrenceParser
import com.draratix.android.sdk.api.data.RecurrenceRule
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.Result2
import com.draratix.android.sdk.utility.ResultFailure
import com.draratix.android.sdk.utility.ResultSuccess
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Parser for the calendar module
 */
class CalendarEventParser {

    /**
     * Parses calendar event data into a hashmap Android can use to add an event to a user's calendar
     * @param data calendar event data in JSON format
     * @return hashmap containing an event's data
     */
    fun parseCalendarEvent(data: String): HashMap<String, Any> {
        // Any result other than ResultSuccess, from malformed JSON or a recurrence that cannot be
        // parsed, is logged and rethrown, so callers only have to handle IllegalArgumentException.
        val calendarEvent = parseEvent(data) as? ResultSuccess
            ?: run {
                DraraTixLog.e("CalendarEventController", "Unable to parse calendar event")
                throw IllegalArgumentException("Unable to parse calendar event")
            }
        // The title comes from the JSON "summary" key, and the null check below lets both values
        // be used as non-null afterwards.
        val description = calendarEvent.data.title.takeUnless { it == null }
        val start = calendarEvent.data.start.takeUnless { it == null }
        if (description == null || start == null) {
            throw IllegalArgumentException("missing description or start fields")
        }

        val event = HashMap<String, Any>()
        event[CalendarContract.Events.TITLE] = description
        // A null start and an empty start are rejected with different messages, and a start that
        // DateParser cannot read also throws.
        val startTime = if (start.isNotEmpty()) {
            DateParser.parseDate(start) ?: throw IllegalArgumentException("calendar start time is malformed")
        } else {
            throw IllegalArgumentException("calendar start is null")
        }
        // The value stored is the parsed date's time value, not the original string.
        event["beginTime"] = startTime.time
        // Unlike start, a missing or empty end is allowed and simply leaves "endTime" out; a
        // non-empty end that cannot be parsed still throws.
        val end = calendarEvent.data.end.takeUnless { it.isNullOrEmpty() }

        if (end != null) {
            val endTime = DateParser.parseDate(end)
                ?: throw IllegalArgumentException("calendar end time is malformed")
            event["endTime"] = endTime.time
        }

        // Optional fields are added only when present, so the map never holds null values.
        calendarEvent.data.location.takeUnless { it == null }?.let {
            event[CalendarContract.Events.EVENT_LOCATION] = it
        }
        calendarEvent.data.description.takeUnless { it == null }?.let {
            event[CalendarContract.Events.DESCRIPTION] = it
        }

        calendarEvent.data.transparency.takeUnless { it == null }?.let {
            // Only the exact string "transparent" maps to 1 (free); any other value, such as
            // "opaque" or "Transparent", maps to 0 (busy).
            event[CalendarContract.Events.AVAILABILITY] = if (it == "transparent") 1 else 0
        }
        // If the rule has no frequency, buildRecurrenceRule returns an empty string, and that
        // empty string is still stored as the RRULE.
        calendarEvent.data.recurrence.takeUnless { it == null }?.let {
            event[CalendarContract.Events.RRULE] = buildRecurrenceRule(it)
        }
        return event
    }

    companion object {
        @JvmField
        val DATE_FORMATS = listOf(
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
    }

    /**
     * Parses calendar event data JSON into a CalendarEvent object
     * @param data calendar event data in JSON format
     * @return [CalendarEvent] object containing relevant fields
     */
    private fun parseEvent(
        data: String
    ): Result2<CalendarEvent> {
        // Only JSONException is caught, which the JSONObject constructor throws for malformed
        // text.
        return try {
            val json = JSONObject(data)
            // isNull is true both for an absent key and for an explicit JSON null, so either case
            // gives null.
            @Suppress("UNUSED_VARIABLE") val id = if (!json.isNull("id")) json.getString("id") else null
            val description = if (!json.isNull("description")) json.getString("description") else null
            val location = if (!json.isNull("location")) json.getString("location") else null
            val title = if (!json.isNull("summary")) json.getString("summary") else null
            val startDate = if (!json.isNull("start")) json.getString("start") else null
            val endDate = if (!json.isNull("end")) json.getString("end") else null
            @Suppress("UNUSED_VARIABLE") val status = if (!json.isNull("status")) json.getString("status") else null
            val transparency = if (!json.isNull("transparency")) json.getString("transparency") else null
            // When the key exists, even an explicit null is handed to RecurrenceParser. A failed
            // rule makes the whole of parseEvent return a ResultFailure through the early return,
            // even if every other field is valid.
            val recurrence = if (json.has("recurrence")) {
                val repeatData = if (json.isNull("recurrence")) null else json.getString("recurrence")
                val rule = RecurrenceParser.parseRule(repeatData) as? ResultSuccess
                    ?: return ResultFailure("Exception parsing repeat rule.", 0, null)
                rule
            } else null

            ResultSuccess(
                CalendarEvent(
                    description = description,
                    location = location,
                    title = title,
                    start = startDate,
                    end = endDate,
                    transparency = transparency,
                    recurrence = recurrence?.data
                )
            )
        } catch (e: JSONException) {
            // Failures here carry code 0 and the original exception.
            ResultFailure("Exception parsing calendar event.", 0, e)
        }
    }

    /**
     * Transforms a [RecurrenceRule] object into a string the Android Calendar provider can understand
     * @param rule [RecurrenceRule] containing relevant fields
     * @return string for the Calendar provider
     */
    private fun buildRecurrenceRule(rule: RecurrenceRule): String {
        // Each part is written as "KEY=VALUE;" and keeps its trailing semicolon. For example,
        // weekly with interval 2 and days [1, 3] gives "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;".
        var repeatString = ""
        // Without a frequency the rule stays empty
        val freq: String = rule.frequency ?: return repeatString
        // An interval of zero or less is left out, so the RFC 5545 default interval of 1 applies.
        var interval: Short? = rule.interval.takeIf { it > 0 }

        // Frequencies are matched case-sensitively, so "Daily" falls through to the
        // unsupported-frequency exception.
        when (freq) {
            "daily" -> {
                repeatString = repeatString + "FREQ=DAILY;"
                if (interval != null) {
                    repeatString = repeatString + "INTERVAL=${interval};"
                }
            }
            "weekly" -> {
                repeatString = repeatString + "FREQ=WEEKLY;"
                if (interval != null) {
                    repeatString = repeatString + "INTERVAL=${interval};"
                }

                // A weekly rule must list at least one weekday; an empty array throws before
                // joinDaysOfWeek is reached.
                val daysInWeek: ShortArray = rule.daysOfWeek.takeIf { it.isNotEmpty() } ?: throw IllegalArgumentException("invalid daysInWeek")
                repeatString = repeatString + "BYDAY=${joinDaysOfWeek(daysInWeek)};"
            }
            "monthly" -> {
                repeatString = repeatString + "FREQ=MONTHLY;"

                if (interval != null) {
                    repeatString = repeatString + "INTERVAL=${interval};"
                }

                // Likewise, a monthly rule must list at least one day of the month.
                val daysInMonth: ShortArray = rule.daysOfMonth.takeIf { it.isNotEmpty() } ?: throw IllegalArgumentException("invalid daysInMonth")
                repeatString = repeatString + "BYMONTHDAY=${joinDaysOfMonth(daysInMonth)};"
            }
            "yearly" -> {
                repeatString = repeatString + "FREQ=YEARLY;"

                if (interval != null) {
                    repeatString += "INTERVAL=${interval};"
                }

                // For yearly rules both lists are optional, so a rule with both lists empty yields
                // only FREQ and any INTERVAL.
                val daysOfYear: ShortArray = rule.daysOfYear
                if (daysOfYear.isNotEmpty()) {
                    repeatString += "BYYEARDAY=${joinDaysOfYear(daysOfYear)};"
                }

                val monthsInYear: ShortArray = rule.monthsOfYear
                if (monthsInYear.isNotEmpty()) {
                    repeatString += "BYMONTH=${joinMonthsOfYear(monthsInYear)};"
                }
            }
            else -> throw IllegalArgumentException("unsupported frequency: $freq")
        }

        // The end of the recurrence is appended after the frequency parts and applies to every
        // frequency.
        val expirationDate = rule.until
        if (expirationDate != null) {
            val date = DateParser.parseDate(expirationDate)
                ?: throw IllegalArgumentException("calendar recurrence expiration time is malformed")
            // The date is formatted in UTC with a literal trailing Z, as "yyyyMMdd'T'HHmmss'Z'",
            // which is the UTC form RRULE UNTIL expects. Any formatting exception is logged and
            // turned into null, which then becomes the same IllegalArgumentException as an
            // unparseable date.
            val untilString = try {
                val sdf = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US)
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                sdf.format(date)
            } catch (e: Exception) {
                DraraTixLog.e("CalendarEventController", e.message ?: "")
                null
            }

            if (untilString == null) {
                throw IllegalArgumentException("calendar recurrence expiration time is malformed")
            } else {
                repeatString = repeatString + "UNTIL=${untilString};"
            }
        }
        return repeatString
    }

    /**
     * Maps 0 to Sunday through 6 to Saturday onto RFC 5545 two-letter weekday codes, so 7 or -1
     * throws.
     */
    private fun dayOfWeekToCode(dayOfWeek: Short) = when (dayOfWeek.toInt()) {
        0 -> "SU"
        1 -> "MO"
        2 -> "TU"
        3 -> "WE"
        4 -> "TH"
        5 -> "FR"
        6 -> "SA"
        else -> throw IllegalArgumentException("invalid day of the week: $dayOfWeek")
    }

    private fun dayOfMonthToString(dayOfMonth: Short) = when {
        // The lower check is strict, so -31 throws while -30 passes; for example, -1 gives "-1",
        // which in RRULE means the last day of the month.
        dayOfMonth.toInt() != 0 && dayOfMonth > -31 && dayOfMonth <= 31 -> dayOfMonth.toString()
        else -> throw IllegalArgumentException("invalid day of the month: $dayOfMonth")
    }

    private fun dayOfYearToString(dayOfYear: Short) = when {
        // The lower check is strict here too, so -366 throws while -365 and 366 both pass.
        dayOfYear.toInt() != 0 && dayOfYear > -366 && dayOfYear <= 366 -> dayOfYear.toString()
        else -> throw IllegalArgumentException("invalid day of the year: $dayOfYear")
    }

    private fun monthOfYearToString(monthOfYear: Short) = when {
        // For example, 12 gives "12" and 13 throws.
        monthOfYear.toInt() != 0 && monthOfYear <= 12 -> monthOfYear.toString()
        else -> throw IllegalArgumentException("invalid month of the year: $monthOfYear")
    }

    /**
     * Joins an array of days of the week in string form
     * @param shorts 0 = Sunday, 1 = Monday, ...
     * @return joined string
     */
    fun joinDaysOfWeek(shorts: ShortArray): String {
        // The yearly branch checks for emptiness before calling the join helpers, so this check
        // matters mainly for callers outside this class.
        if (shorts.isEmpty()) {
            throw IllegalArgumentException("must have at least 1 day of the week")
        }
        // Days are converted in order and duplicates are kept, so [1, 3, 1] gives "MO,WE,MO"; the
        // first invalid day aborts with an exception.
        return shorts.joinToString(separator = ",") { day -> dayOfWeekToCode(day) }
    }

    /**
     * Joins an array of days of the month in string form
     * @param shorts -30 to 31 except for 0
     * @return joined string
     */
    fun joinDaysOfMonth(shorts: ShortArray): String {
        if (shorts.isEmpty()) {
            throw IllegalArgumentException("must have at least 1 day of the month")
        }
        // For example, [1, -1] gives "1,-1", and a 0 anywhere in the array throws.
        return shorts.joinToString(separator = ",") { day -> dayOfMonthToString(day) }
    }

    /**
     * Joins an array of days of the year in string form
     * @param shorts -365 to 366 except for 0
     * @return joined string
     */
    fun joinDaysOfYear(shorts: ShortArray): String {
        if (shorts.isEmpty()) {
            throw IllegalArgumentException("must have at least 1 day of the year")
        }
        // Values are joined unchanged after range checking, so [100, -1] gives "100,-1".
        return shorts.joinToString(separator = ",") { day -> dayOfYearToString(day) }
    }

    /**
     * Joins an array of months of the year in string form
     * @param shorts month numbers up to 12, except for 0
     * @return joined string
     */
    fun joinMonthsOfYear(shorts: ShortArray): String {
        if (shorts.isEmpty()) {
            throw IllegalArgumentException("must have at least 1 month of the year")
        }
        // For example, [1, 6, 12] gives "1,6,12".
        return shorts.joinToString(separator = ",") { month -> monthOfYearToString(month) }
    }
}
