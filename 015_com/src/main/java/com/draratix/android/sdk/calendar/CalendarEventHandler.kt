/*
 * Turns a JSON calendar-event string into an Android calendar insert screen. addToCalendar calls
 * parseEvent, which reads the JSON through parseCalendarEvent, checks the required description and
 * start fields, converts dates with parseDate's list of patterns and, for a recurrence, builds an
 * RRULE string with buildRecurrenceRule and the day and month mapper classes. Validation problems
 * surface as IllegalArgumentException, which addToCalendar catches so its callers only see true or
 * false. The handler keeps no state between calls; dateFormats is the one shared, read-only list.
 */
package com.draratix.android.sdk.calendar

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import com.draratix.android.sdk.api.data.CalendarEvent
import com.draratix.android.sdk.api.data.CalendarEvent.CalendarRepeatRule
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.getStringOrNull
import com.draratix.android.sdk.utility.OperationResult
import com.draratix.android.sdk.utility.OperationResult.Failure
import com.draratix.android.sdk.utility.OperationResult.Success
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

/**
 * Utility class for creating calendar events.
 */
class CalendarEventHandler {

    /**
     * Launches a calendar application view to add an event.
     * If no calendar application is present on the device, this
     * will just return false.
     *
     * Note: The intent launched here will be seen by the user, not
     * fired as a silent background event, therefore the app will
     * pause and the user will see the calendar interface. The app
     * will not be able to respond or monitor the user events.
     *
     * @param calEventString The string parsed as an JSON object
     * @param context The context used to start the calendar activity
     * @return boolean whether the calendar event was successfully fired
     */
    fun addToCalendar(calEventString: String, context: Context): Boolean {
        // Parsing and launching failures are caught below and turned into false, so a bad payload
        // does not throw out of this method.
        try {
            // parseEvent throws IllegalArgumentException for missing or malformed fields, which
            // the second catch below handles.
            val values = parseEvent(calEventString)
            // ACTION_INSERT with the event item type asks an installed calendar app to show its
            // new-event screen, prefilled from the extras added next.
            val intent: Intent = Intent(Intent.ACTION_INSERT)
                .setType("vnd.android.cursor.item/event")

            // Each map key is already a CalendarContract column or extra name, so it is used as
            // the extra key unchanged.
            for (entry in values) {
                val value = entry.value
                when {
                    // The begin and end times are Long milliseconds and are put as Long so the
                    // extra keeps that type.
                    value is Long -> intent.putExtra(entry.key, value)
                    // Only the availability value is an Int; every other value parseEvent builds
                    // is a String, so the cast in the else branch holds.
                    value is Int -> intent.putExtra(entry.key, value)
                    else -> intent.putExtra(entry.key, entry.value as String)
                }
            }

            // Needed when context is not an Activity, such as an application context, because
            // starting an activity from such a context without a new task is refused.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Throws ActivityNotFoundException when no app handles the insert intent, which yields
            // false below.
            context.startActivity(intent)
            // True only means the screen was started; the user can still discard the event there.
            return true
        } catch (e: ActivityNotFoundException) {
            // no calendar app installed
            DraraTixLog.d("Calendar app not installed.")
            return false
        } catch (e: java.lang.IllegalArgumentException) {
            // Reached for parse and validation failures from parseEvent, including bad recurrence
            // days or months rejected by the mapper classes.
            DraraTixLog.d("Invalid params for calendar event.")
            return false
        } catch (e: Exception) {
            DraraTixLog.d("Error creating calendar event.")
            return false
        }
    }

    /**
     * Parses the JSON as a [CalendarEvent] object and creates an object to set on the [Intent]
     *
     * @return A map between the extra json names and the values
     */
    @Throws(IllegalArgumentException::class)
    @SuppressWarnings("TooGenericExceptionCaught")
    fun parseEvent(calEventString: String): Map<String, Any> {
        // Malformed JSON makes JSONObject throw; wrapping it as a Failure lets both failure routes
        // share the single check below.
        val opResult = try {
            parseCalendarEvent(calEventString)
        } catch (e: JSONException) {
            Failure("Exception parsing calendar event.", 0, e)
        }
        (opResult as? Failure)?.let {
            // Any Failure is logged and turned into IllegalArgumentException, the type
            // addToCalendar reports as invalid params.
            DraraTixLog.e("Unable to parse calendar event")
            throw IllegalArgumentException("Unable to parse calendar event")
        }
        // After the check only Success remains, so this cast holds for what parseCalendarEvent
        // returns.
        val successfullyParsed = opResult as Success
        val calendarEvent = successfullyParsed.value
        val description = calendarEvent.description
        val start = calendarEvent.start
        // description and start are the only required fields; each other field adds a key only
        // when present.
        if (description == null || start == null) {
            throw IllegalArgumentException("missing description or start fields")
        }
        val values = HashMap<String, Any>()
        // The JSON description becomes the event title, while the JSON summary, further down,
        // fills the event's description column.
        values[Events.TITLE] = description

        // An empty start string is rejected here before it reaches parseDate.
        if (start.isEmpty()) throw IllegalArgumentException("calendar start is null")
        val startDate = parseDate(start)
            ?: throw IllegalArgumentException("calendar start time is malformed")
        // Date.time is milliseconds since the epoch; strings without an offset were read as UTC by
        // parseDate.
        values[CalendarContract.EXTRA_EVENT_BEGIN_TIME] = startDate.time
        calendarEvent.end?.let {
            // An empty end string adds no end time, like a missing one, but a non-empty string
            // that no pattern parses rejects the whole event.
            if (it.isNotEmpty()) {
                val endDate = parseDate(it)
                    ?: throw IllegalArgumentException("calendar end time is malformed")
                values[CalendarContract.EXTRA_EVENT_END_TIME] = endDate.time
            }
        }
        calendarEvent.location?.let {
            values[Events.EVENT_LOCATION] = it
        }
        calendarEvent.summary?.let {
            values[Events.DESCRIPTION] = it
        }
        calendarEvent.transparency?.let {
            // Only the exact lowercase value "transparent" marks the event free; any other present
            // value, such as "opaque", marks it busy, and an absent value leaves availability
            // unset.
            values[Events.AVAILABILITY] = if ("transparent" == it) {
                Events.AVAILABILITY_FREE
            } else {
                Events.AVAILABILITY_BUSY
            }
        }
        calendarEvent.recurrence?.let {
            values[Events.RRULE] = buildRecurrenceRule(it)
        }
        return values
    }

    private fun parseCalendarEvent(calEventString: String): OperationResult<CalendarEvent> {
        // Throws JSONException for text that is not a JSON object; parseEvent catches it.
        val jsonObject = JSONObject(calEventString)
        val id = jsonObject.getStringOrNull("id")
        val description = jsonObject.getStringOrNull("description")
        val location = jsonObject.getStringOrNull("location")
        val summary = jsonObject.getStringOrNull("summary")
        val start = jsonObject.getStringOrNull("start")
        val end = jsonObject.getStringOrNull("end")
        val status = jsonObject.getStringOrNull("status")
        val transparency = jsonObject.getStringOrNull("transparency")

        var repeatRule: CalendarRepeatRule? = null
        // The recurrence is only read when the key exists; otherwise the rule stays null and
        // parseEvent adds no RRULE.
        if (jsonObject.has("recurrence")) {
            val rule = jsonObject.getStringOrNull("recurrence")
            repeatRule = CalendarRepeatRule.fromJson(rule)
        }
        val parsedEvent = CalendarEvent(
            id,
            description,
            location,
            summary,
            start,
            end,
            status,
            transparency,
            repeatRule
        )
        // This is the method's only return, so it always reports Success; failures leave through
        // the JSONException above.
        return Success(parsedEvent)
    }

    /**
     * Builds the rule by appending NAME=value; parts and keeps the trailing semicolon, so
     * frequency "weekly", interval 2 and daysInWeek [1, 3] give
     * "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;". With a null frequency nothing is appended, the
     * expiration is not checked and the result is an empty string.
     */
    private fun buildRecurrenceRule(rule: CalendarRepeatRule): String {
        val recurrenceBuilder = StringBuilder()

        rule.frequency?.let { freq ->
            val interval: Short = if (rule.interval > 0) rule.interval else -1
            // Frequencies match only these exact lowercase words; anything else throws.
            when (freq) {
                "weekly" -> {
                    recurrenceBuilder.append("FREQ=WEEKLY;")
                    if (interval != (-1).toShort()) {
                        recurrenceBuilder.append("INTERVAL=$interval;")
                    }
                    rule.daysInWeek.apply {
                        // A weekly rule needs at least one day; DayOfWeekMapper turns each number
                        // into a two-letter code and throws outside 0..6.
                        if (this.isEmpty()) throw IllegalArgumentException("invalid daysInWeek")
                        if (this.isEmpty()) throw IllegalArgumentException("must have at least 1 day of the week")
                        val joined = rule.daysInWeek.joinToString(",", transform = DayOfWeekMapper(this@CalendarEventHandler))
                        recurrenceBuilder.append("BYDAY=$joined;")
                    }
                }
                "monthly" -> {
                    recurrenceBuilder.append("FREQ=MONTHLY;")
                    if (interval != (-1).toShort()) {
                        recurrenceBuilder.append("INTERVAL=$interval;")
                    }
                    rule.daysInMonth.apply {
                        // A monthly rule needs at least one day; DayOfMonthMapper rejects 0 and
                        // out-of-range days and writes the rest as plain numbers, so [1, 15] gives
                        // "BYMONTHDAY=1,15;".
                        if (this.isEmpty()) throw IllegalArgumentException("invalid daysInMonth")
                        if (this.isEmpty()) throw IllegalArgumentException("must have at least 1 day of the month")
                        val joined = rule.daysInMonth.joinToString(",", transform = DayOfMonthMapper(this@CalendarEventHandler))
                        recurrenceBuilder.append("BYMONTHDAY=$joined;")
                    }
                }
                "daily" -> {
                    // Daily rules carry no BY part, only the optional interval.
                    recurrenceBuilder.append("FREQ=DAILY;")
                    if (interval != (-1).toShort()) {
                        recurrenceBuilder.append("INTERVAL=$interval;")
                    }
                }
                "yearly" -> {
                    recurrenceBuilder.append("FREQ=YEARLY;")
                    if (interval != (-1).toShort()) {
                        recurrenceBuilder.append("INTERVAL=$interval;")
                    }
                    // Both yearly lists are optional and each adds its own part when non-empty, so
                    // months [3, 9] alone give "FREQ=YEARLY;BYMONTH=3,9;".
                    if (rule.daysInYear.isNotEmpty()) {
                        rule.daysInYear.apply {
                            if (this.isEmpty()) throw IllegalArgumentException("must have at least 1 day of the year")
                            val joined = rule.daysInYear.joinToString(",", transform = DayOfYearMapper(this@CalendarEventHandler))
                            recurrenceBuilder.append("BYYEARDAY=$joined;")
                        }
                    }
                    if (rule.monthsInYear.isNotEmpty()) {
                        rule.monthsInYear.apply {
                            if (this.isEmpty()) throw IllegalArgumentException("must have at least 1 month of the year")
                            val joined = rule.monthsInYear.joinToString(
                                ",",
                                transform = MonthOfYearMapper(this@CalendarEventHandler)
                            )
                            recurrenceBuilder.append("BYMONTH=$joined;")
                        }
                    }
                }
                else -> throw IllegalArgumentException("unsupported frequency: $freq")
            }

            // check for expiration date
            val expiration = rule.expires
            if (expiration != null) {
                // The expiration goes through the same patterns as start and end, so it accepts
                // the same string shapes.
                val until = parseDate(expiration)
                    ?: throw IllegalArgumentException("calendar recurrence expiration time is malformed")
                var utcTime: String? = null
                try {
                    // UNTIL is written in UTC basic form ending in Z, so an expiration given with
                    // an offset is shifted to UTC first.
                    val dateFormat = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US)
                    dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                    utcTime = dateFormat.format(until)
                } catch (e: Exception) {
                    DraraTixLog.e(e.message)
                }

                // utcTime is null only if formatting threw above, and that case is rejected like
                // an unparseable date.
                utcTime?.let {
                    recurrenceBuilder.append("UNTIL=$it;")
                } ?: throw IllegalArgumentException("calendar recurrence expiration time is malformed")
            }
        }
        return recurrenceBuilder.toString()
    }

    companion object {

        @JvmField
        val dateFormats = listOf(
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

        /**
         * @param dateString the date string
         * @return the [Date] instance based on the date string passed
         */
        private fun parseDate(dateString: String): Date? {
            // Builds a new SimpleDateFormat per pattern, set to UTC so strings without an offset
            // are read as UTC, and keeps the first pattern that parses.
            var date: Date? = null
            var matchedFormat: String? = null
            for (format in dateFormats) {
                try {
                    val dateFormat = SimpleDateFormat(format, Locale.US)
                    dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                    date = dateFormat.parse(dateString)
                    if (date != null) {
                        matchedFormat = format
                        break
                    }
                } catch (ignore: IllegalArgumentException) {
                } catch (ignore: ParseException) {
                }
            }
            // Returns null instead of throwing, so each caller chooses its own error message.
            if (date == null) {
                DraraTixLog.d("No parser for $dateString")
            } else {
                DraraTixLog.d("$dateString parsed with $matchedFormat")
            }
            return date
        }
    }
}
