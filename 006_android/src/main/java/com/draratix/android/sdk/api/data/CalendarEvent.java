package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calendar Event entity
 **/
public class CalendarEvent {

    /**
     * This data class represents a calendar event parsed from JSON; it can contain a simple event or a repeated one.
     * <p>
     * id : String identifying the added event
     * description : String describing the event.
     * location : String describing the location of the event.
     * summary : String title of the event.
     * start : String representing the time the event starts.
     * end : String representing the time the event ends.
     * status : String status of the event.
     * transparency : String transparency of the event.
     * reminder : String representing the time for a reminder.
     * recurrence : CalendarRepeatRule the optional rule to determine the recurrence of the event, null if absent.
     */
    public final String id;
    public final String description;
    public final String location;
    public final String summary;
    public final String start;
    public final String end;
    public final String status;
    public final String transparency;
    public final String reminder;
    public final CalendarRepeatRule recurrence;

    private static final String FIELD_ID = "id";
    private static final String FIELD_DESCRIPTION = "description";
    private static final String FIELD_LOCATION = "location";
    private static final String FIELD_SUMMARY = "summary";
    private static final String FIELD_START = "start";
    private static final String FIELD_END = "end";
    private static final String FIELD_STATUS = "status";
    private static final String FIELD_TRANSPARENCY = "transparency";
    private static final String FIELD_REMINDER = "reminder";
    private static final String FIELD_RECURRENCE = "recurrence";

    public static CalendarEvent fromJson(final String value) throws JSONException {

        final JSONObject json = new JSONObject(value);

        final String id = Utils.optString(json, FIELD_ID);
        final String description = Utils.optString(json, FIELD_DESCRIPTION);
        final String location = Utils.optString(json, FIELD_LOCATION);
        final String summary = Utils.optString(json, FIELD_SUMMARY);
        final String start = Utils.optString(json, FIELD_START);
        final String end = Utils.optString(json, FIELD_END);
        final String status = Utils.optString(json, FIELD_STATUS);
        final String transparency = Utils.optString(json, FIELD_TRANSPARENCY);
        final String reminder = Utils.optString(json, FIELD_REMINDER);
        // The recurrence is read as a string and parsed again below. A missing key gives null,
        // which means no repeat rule.
        final String recurrenceString = Utils.optString(json, FIELD_RECURRENCE);

        final CalendarRepeatRule recurrence = CalendarEvent.CalendarRepeatRule.fromJson(recurrenceString);

        return new CalendarEvent(id, description, location, summary, start, end, status, transparency, reminder, recurrence);
    }

    CalendarEvent(String id, String description, String location, String summary, String start, String end, String status, String transparency, String reminder, CalendarRepeatRule recurrence) {
        this.id = id;
        this.description = description;
        this.location = location;
        this.summary = summary;
        this.start = start;
        this.end = end;
        this.status = status;
        this.transparency = transparency;
        this.reminder = reminder;
        this.recurrence = recurrence;
    }

    public static class CalendarRepeatRule {

        private static final String FIELD_FREQUENCY = "frequency";
        private static final String FIELD_INTERVAL = "interval";
        private static final String FIELD_EXPIRES = "expires";
        private static final String FIELD_EXCEPTION_DATES = "exceptionDates";
        private static final String FIELD_DAYS_IN_WEEK = "daysInWeek";
        private static final String FIELD_DAYS_IN_MONTH = "daysInMonth";
        private static final String FIELD_DAYS_IN_YEAR = "daysInYear";
        private static final String FIELD_WEEKS_IN_MONTH = "weeksInMonth";
        private static final String FIELD_MONTHS_IN_YEAR = "monthsInYear";

        /**
         * This data class represents a recurring rule parsed from JSON.
         * An array property that is not available is null.
         * <p>
         * frequency : String frequency of the repeated event.
         * interval : Short the amount between repeat events.
         * expires : String date on which the pattern ends.
         * exceptionDates : String dates within the pattern that should not count.
         * daysInWeek : Short[] days of the week
         * daysInMonth : Short[] days of the month
         * daysInYear : Short[] days of the year
         * weeksInMonth : Short[] weeks of the month
         * monthsInYear : Short[] months of the year
         */

        public final String frequency;
        public final short interval;
        public final String expires;
        public final String exceptionDates;
        public final short[] daysInWeek;
        public final short[] daysInMonth;
        public final short[] daysInYear;
        public final short[] weeksInMonth;
        public final short[] monthsInYear;

        public static CalendarRepeatRule fromJson(final String jsonRule) throws JSONException {

            // Null input yields a null rule instead of an exception, so events without a
            // recurrence parse normally.
            if (jsonRule == null) return null;

            final JSONObject json = new JSONObject(jsonRule);

            final String frequency = Utils.optString(json, FIELD_FREQUENCY);
            // A missing interval gives NaN from optDouble, and casting NaN gives 0. Fractions are
            // truncated, so 2.7 becomes 2.
            final short interval = (short) json.optDouble(FIELD_INTERVAL);
            final String expires = Utils.optString(json, FIELD_EXPIRES);
            final String exceptionDates = Utils.optString(json, FIELD_EXCEPTION_DATES);

            // Absent arrays stay null rather than empty, so callers must null-check each one.
            final short[] daysInWeek = toShortArray(json.optJSONArray(FIELD_DAYS_IN_WEEK));
            final short[] daysInMonth = toShortArray(json.optJSONArray(FIELD_DAYS_IN_MONTH));
            final short[] daysInYear = toShortArray(json.optJSONArray(FIELD_DAYS_IN_YEAR));
            final short[] weeksInMonth = toShortArray(json.optJSONArray(FIELD_WEEKS_IN_MONTH));
            final short[] monthsInYear = toShortArray(json.optJSONArray(FIELD_MONTHS_IN_YEAR));

            return new CalendarRepeatRule(frequency, interval, expires, exceptionDates, daysInWeek, daysInMonth, daysInYear, weeksInMonth, monthsInYear);
        }

        static short[] toShortArray(JSONArray jsonShorts) throws JSONException {

            if (jsonShorts == null) return null;

            final short[] shorts = new short[jsonShorts.length()];

            for (int i = 0; i < shorts.length; i++) {
                // getDouble throws JSONException for a non-numeric element, which aborts the whole
                // rule. The cast narrows through int, so 70000 becomes 4464 (70000 - 65536).
                shorts[i] = (short) jsonShorts.getDouble(i);
            }

            return shorts;
        }

        CalendarRepeatRule(String frequency, short interval, String expires, String exceptionDates, short[] daysInWeek, short[] daysInMonth, short[] daysInYear, short[] weeksInMonth, short[] monthsInYear) {
            this.frequency = frequency;
            this.interval = interval;
            this.expires = expires;
            this.exceptionDates = exceptionDates;
            this.daysInWeek = daysInWeek;
            this.daysInMonth = daysInMonth;
            this.daysInYear = daysInYear;
            this.weeksInMonth = weeksInMonth;
            this.monthsInYear = monthsInYear;
        }
    }
}
