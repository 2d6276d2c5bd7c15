/*
 * An immutable calendar event built from JSON. The event fields are kept as the strings given, so
 * start and end are not parsed as dates here. The recurrence arrives as a nested JSON string that
 * CalendarRepeatRule parses, and each of its numbers is narrowed to short. Two public constructors
 * fill the fields they lack with null and pass everything to the full package-private constructor.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.JsonUtilsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarEvent {
    /**
     * The fields are declared in a different order from the constructor parameters: status comes
     * before summary here, but after end in the constructor.
     */
    public final String id, description, location, status, summary, start, end, transparency, reminder;
    public final CalendarRepeatRule recurrence;

    /**
     * The fields are final, but the arrays are handed over without copying, so a caller that holds
     * an array can still change its contents.
     */
    public static class CalendarRepeatRule {
        public final String frequency, expires, exceptionDates;
        public final short interval;
        public final short[] daysInWeek;
        public final short[] daysInMonth;
        public final short[] daysInYear;
        public final short[] weeksInMonth;
        public final short[] monthsInYear;
        /**
         * A null input gives a null rule, which is how an event without recurrence ends up with a
         * null recurrence field.
         */
        public static CalendarRepeatRule fromJson(String json) throws JSONException {
            if (json == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(json);
            String frequency = JsonUtilsKt.getStringOrNull(jsonObject, "frequency");
            // optDouble returns NaN when the key is absent, and casting NaN to short gives 0, so a
            // missing interval reads as 0. Fractions are truncated, so 2.7 becomes 2, and values
            // outside the short range wrap, so 70000 becomes 4464.
            short interval = (short) jsonObject.optDouble("interval");
            String expires = JsonUtilsKt.getStringOrNull(jsonObject, "expires");
            String exceptionDates = JsonUtilsKt.getStringOrNull(jsonObject, "exceptionDates");
            // An absent key gives a null array, not an empty one, so users of these fields must
            // tell "not set" apart from "no entries".
            short[] daysInWeek = toShortArray(jsonObject.optJSONArray("daysInWeek"));
            short[] daysInMonth = toShortArray(jsonObject.optJSONArray("daysInMonth"));
            short[] daysInYear = toShortArray(jsonObject.optJSONArray("daysInYear"));
            short[] weeksInMonth = toShortArray(jsonObject.optJSONArray("weeksInMonth"));
            short[] monthsInYear = toShortArray(jsonObject.optJSONArray("monthsInYear"));
            return new CalendarRepeatRule(frequency, interval, expires, exceptionDates, daysInWeek, daysInMonth, daysInYear, weeksInMonth, monthsInYear);
        }

        static short[] toShortArray(JSONArray array) throws JSONException {
            if (array == null) {
                return null;
            }
            short[] anArray = new short[array.length()];
            for (int i = 0; i < anArray.length; i += 1) {
                // getDouble also accepts numeric strings, so "3" and 3.9 both become 3. A
                // non-numeric element throws JSONException, which fails the whole rule.
                anArray[i] = (short) array.getDouble(i);
            }
            return anArray;
        }

        /**
         * Package-private, so code outside this package gets rules only through fromJson.
         */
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

    /**
     * A recurrence string that is present but malformed makes CalendarRepeatRule.fromJson throw,
     * and that failure fails the whole event.
     */
    public static CalendarEvent fromJson(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        String id = JsonUtilsKt.getStringOrNull(jsonObject, "id");
        String description = JsonUtilsKt.getStringOrNull(jsonObject, "description");
        String location = JsonUtilsKt.getStringOrNull(jsonObject, "location");
        String summary = JsonUtilsKt.getStringOrNull(jsonObject, "summary");
        String startStr = JsonUtilsKt.getStringOrNull(jsonObject, "start");
        String endStr = JsonUtilsKt.getStringOrNull(jsonObject, "end");
        String status = JsonUtilsKt.getStringOrNull(jsonObject, "status");
        String transparency = JsonUtilsKt.getStringOrNull(jsonObject, "transparency");
        String reminder = JsonUtilsKt.getStringOrNull(jsonObject, "reminder");
        // The recurrence is stored as a nested JSON string. An absent key passes on whatever
        // JsonUtilsKt.getStringOrNull returns to CalendarRepeatRule.fromJson.
        CalendarRepeatRule rules = CalendarRepeatRule.fromJson(JsonUtilsKt.getStringOrNull(jsonObject, "recurrence"));

        // Arguments follow the constructor's parameter order (summary before start, status after
        // end), not the order the fields are declared in.
        return new CalendarEvent(id, description, location, summary, startStr, endStr, status, transparency, reminder, rules);
    }

    /**
     * The form the calendar controllers use: no id, status or reminder.
     */
    public CalendarEvent(String description, String location, String summary, String start, String end, String transparency, CalendarRepeatRule recurrence) {
        // Nulls fill the id, status and reminder positions of the full constructor.
        this(null, description, location, summary, start, end, null, transparency, null, recurrence);
    }

    /**
     * The form the calendar event handler uses: no reminder.
     */
    public CalendarEvent(String id, String description, String location, String summary, String start, String end, String status, String transparency, CalendarRepeatRule recurrence) {
        this(id, description, location, summary, start, end, status, transparency, null, recurrence);
    }

    /**
     * Only this constructor sets reminder. Both public constructors pass null for it, so outside
     * this package only fromJson gives an event with a reminder.
     */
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
}
