/*
 * Turns a JSON calendar event string into a map of calendar event fields. parseEventJson first
 * reads the JSON into a CalendarEvent or a failure. parseCalendarEvent then validates each field,
 * converts the start, end and recurrence expiry with parseDate, and builds an RRULE string from
 * the repeat rule. Bad JSON, a missing field, an out-of-range value or an unreadable date all
 * surface as IllegalArgumentException. The class keeps no state between calls, so the calls are
 * independent.
 */
package com.draratix.android.sdk.calendar

import com.draratix.android.sdk.api.data.CalendarEvent
import com.draratix.android.sdk.api.data.CalendarRepeatRule
import com.draratix.android.sdk.api.data.CalendarRepeatRuleParser
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.JsonUtils
import com.draratix.android.sdk.utility.Result
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

/**
 * Controller used to parse a calendar event string into calendar fields
 */
internal class CalendarEventController {

    /**
     * Attempt to parse the [calEventString] into its fields
     * Throws errors on parsing failure
     *
     * @param calEventString String representation of a json object that contains all
     * the fields of a calendar event
     * @return The parsed object containing the calendar event data on success
     * @throws [IllegalArgumentException] If the string could not be parsed to a [CalendarEvent]
     * object, or if one of its fields is invalid
     *
     * Uses Android calendar event keys
     */
    @Throws(IllegalArgumentException::class)
    fun parseCalendarEvent(calEventString: String) = HashMap<String, Any>().apply {
        // Any JSON or repeat-rule failure becomes a logged IllegalArgumentException here, so
        // callers deal with a single exception type.
        val parsed = parseEventJson(calEventString)
        if (parsed is Result.Failure) {
            val errorMsg = "Unable to parse calendar event"
            DraraTixLog.e(TAG, errorMsg)
            throw IllegalArgumentException(errorMsg)
        }
        // This line is reached only when parsed is not a Failure, and the cast assumes it is then
        // a Success.
        val event: CalendarEvent = (parsed as Result.Success<CalendarEvent>).value

        event.run {
            // Title and start are required, and after this check they are smart-cast to non-null
            // for the puts below.
            require(title != null && start != null) { "missing description or start fields" }
            put("title", title)

            // An empty start string is rejected before parsing, and a non-empty one must parse;
            // its time value is stored as beginTime.
            start.length.also {
                require(it > 0) { "calendar start is null" }
                put("beginTime", requireNotNull(start.parseDate()) { "calendar start time is malformed" }.time)
            }

            // Optional fields are added only when present, so a key missing from the map means the
            // field was absent.
            description?.let {
                put("description", it)
            }

            // End is optional, and an empty end is skipped rather than rejected, unlike start. A
            // non-empty end must parse.
            end?.also {
                if (end.isNotEmpty()) {
                    put("endTime", requireNotNull(end.parseDate()) { "calendar end time is malformed" }.time)
                }
            }

            location?.let {
                put("eventLocation", it)
            }

            // Only the exact string transparent maps to 1, and any other value, such as opaque,
            // maps to 0.
            transparency?.let {
                put("availability", if (it == "transparent") 1 else 0)
            }

            // Recurrence rule in RRULE format
            repeatRule?.run {
                // If the rule has no frequency, the builder stays empty, so rrule is still stored,
                // as an empty string.
                put("rrule", StringBuilder().apply {
                    frequency?.let { frequency ->

                        val interval: Short = if (interval > -1) interval else 0

                        // A negative interval is treated as 0, and each branch writes INTERVAL
                        // only when the interval is above 0. For example, interval -1 or 0 for
                        // daily yields just FREQ=DAILY;.
                        when (frequency) {
                            "yearly" -> {
                                // append returns the builder, and takeIf passes it on only when
                                // interval is above 0, so otherwise the INTERVAL part is skipped.
                                append("FREQ=YEARLY;").takeIf {
                                    interval > 0
                                }?.run {
                                    append("INTERVAL=$interval;")
                                }

                                // Yearly rules may leave out both lists. When a list is present,
                                // each entry is checked and the list is written comma-separated.
                                if (daysInYear.isNotEmpty()) {
                                    require(daysInYear.isNotEmpty()) { "must have at least 1 day of the year" }
                                    val yearDays = daysInYear.joinToString(",") {
                                        // Accepted year days are -365 to 366, excluding 0. For
                                        // example, [1, -1] produces BYYEARDAY=1,-1;.
                                        require(it.toInt() != 0 && it > -366 && it <= 366) { "invalid day of the year: $it" }
                                        it.toString()
                                    }
                                    append("BYYEARDAY=$yearDays;")
                                }

                                if (monthsOfYear.isNotEmpty()) {
                                    require(monthsOfYear.isNotEmpty()) { "must have at least 1 month of the year" }
                                    val months = monthsOfYear.joinToString(",") {
                                        // Each month entry must be nonzero and at most 12. For
                                        // example, [3, 9] produces BYMONTH=3,9;.
                                        require(it.toInt() != 0 && it <= 12) { "invalid month of the year: $it" }
                                        it.toString()
                                    }
                                    append("BYMONTH=$months;")
                                }
                            }
                            "monthly" -> {
                                append("FREQ=MONTHLY;").takeIf {
                                    interval > 0
                                }?.run {
                                    append("INTERVAL=$interval;")
                                }

                                // Unlike yearly rules, monthly rules must list at least one day,
                                // or an IllegalArgumentException is thrown.
                                require(daysInMonth.isNotEmpty()) { "invalid daysInMonth" }
                                require(daysInMonth.isNotEmpty()) { "must have at least 1 day of the month" }
                                val monthDays = daysInMonth.joinToString(",") {
                                    // Accepted month days are -30 to 31, excluding 0.
                                    require(it.toInt() != 0 && it > -31 && it <= 31) { "invalid day of the month: $it" }
                                    it.toString()
                                }
                                append("BYMONTHDAY=$monthDays;")
                            }
                            "weekly" -> {
                                append("FREQ=WEEKLY;").takeIf {
                                    interval > 0
                                }?.run {
                                    append("INTERVAL=$interval;")
                                }

                                // Weekly rules must list at least one weekday.
                                require(daysInWeek.isNotEmpty()) { "invalid daysInWeek" }
                                require(daysInWeek.isNotEmpty()) { "must have at least 1 day of the week" }
                                val weekDays = daysInWeek.joinToString(",") {
                                    // Weekdays are numbered from 0 for Sunday to 6 for Saturday.
                                    // For example, interval 2 with [1, 3] gives
                                    // FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;.
                                    when (it.toInt()) {
                                        3 -> "WE"
                                        2 -> "TU"
                                        4 -> "TH"
                                        5 -> "FR"
                                        6 -> "SA"
                                        0 -> "SU"
                                        1 -> "MO"
                                        else -> throw IllegalArgumentException("invalid day of the week: $it")
                                    }
                                }
                                append("BYDAY=$weekDays;")
                            }
                            "daily" -> {
                                // Daily rules take no day list, only the optional interval. Any
                                // frequency other than these four is rejected with
                                // IllegalArgumentException.
                                append("FREQ=DAILY;").takeIf {
                                    interval > 0
                                }?.run {
                                    append("INTERVAL=$interval;")
                                }
                            }
                            else -> require(false) { "unsupported frequency: $frequency" }
                        }

                        // The expiry is appended after the frequency parts for every frequency,
                        // and it must parse just as start and end do.
                        until?.let {
                            val untilDate = requireNotNull(it.parseDate()) { "calendar recurrence expiration time is malformed" }
                            // The format ends in a literal Z, so the formatter is set to UTC to
                            // make that suffix correct. For example, an instant at 14:30:05 UTC
                            // ends in T143005Z.
                            val time = SimpleDateFormat(ANDROID_UNTIL_FORMAT, Locale.US)
                                .apply {
                                    timeZone = TimeZone.getTimeZone("UTC")
                                }.runCatching {
                                    format(untilDate)
                                }.getOrElse {
                                    DraraTixLog.e(TAG, it.message ?: "")
                                    null
                                }

                            require(time != null) { "calendar recurrence expiration time is malformed" }
                            append("UNTIL=$time;")
                        }
                    }
                }.toString())
            }
        }
    }

    /**
     * Parses the json representation of a calendar event
     */
    private fun parseEventJson(jsonString: String): Result<CalendarEvent> {
        // Only JSONException is turned into a Failure here, and other exceptions pass on to the
        // caller.
        return try {
            val json = JSONObject(jsonString)
            JsonUtils.getStringOrNull(json, "id")
            val description = JsonUtils.getStringOrNull(json, "description")
            val location = JsonUtils.getStringOrNull(json, "location")
            val summary = JsonUtils.getStringOrNull(json, "summary")
            val start = JsonUtils.getStringOrNull(json, "start")
            val end = JsonUtils.getStringOrNull(json, "end")
            JsonUtils.getStringOrNull(json, "status")
            val transparency = JsonUtils.getStringOrNull(json, "transparency")
            // Recurrence is parsed only when the key exists. A failed parse returns a Failure from
            // the whole function instead of producing an event without a rule.
            val repeatRule = if (json.has("recurrence")) {
                val ruleResult = CalendarRepeatRuleParser.parse(JsonUtils.getStringOrNull(json, "recurrence"))
                if (ruleResult is Result.Failure) {
                    return Result.Failure("Exception parsing repeat rule.", 0, null)
                }
                (ruleResult as Result.Success<CalendarRepeatRule>).value
            } else {
                null
            }
            // No field is validated here; parseCalendarEvent applies every check.
            Result.Success(CalendarEvent(description, location, summary, start, end, transparency, repeatRule))
        } catch (e: JSONException) {
            Result.Failure("Exception parsing calendar event.", 0, e)
        }
    }

    /**
     * ANDROID_UNTIL_FORMAT is the compact UTC form written after UNTIL. DATE_FORMATS holds
     * patterns that combine dashed or compact dates, colon or compact times, and optional
     * milliseconds, with an X offset (ISO, such as Z or +01:00), a Z offset (RFC 822, such as
     * -0800) or no offset. Within each group, longer patterns come before shorter ones.
     */
    companion object {
        private const val TAG = "CalendarEventController"

        /**
         * Date format to encode the "invalid after" date for repeated events.
         */
        private const val ANDROID_UNTIL_FORMAT = "yyyyMMdd'T'HHmmss'Z'"

        /**
         * ISO 8601 style date patterns
         */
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
            "yyyyMMdd'T'HHmm",
        )
    }
}
