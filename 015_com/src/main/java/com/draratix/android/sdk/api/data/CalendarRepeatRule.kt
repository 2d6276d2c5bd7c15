/*
 * Holds a calendar repeat rule parsed from JSON. Parser.parse returns a Failure for null input or
 * malformed JSON, and otherwise treats every field as optional. Numeric fields are read as doubles
 * and truncated to Short. Missing or malformed arrays become empty arrays instead of failing the
 * rule.
 */
package com.draratix.android.sdk.api.data

import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.JsonUtils
import com.draratix.android.sdk.utility.OperationResult
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CalendarRepeatRule(val frequency: String?, val interval: Short, val expires: String?, exceptionDates: String?, val daysInWeek: ShortArray, val daysInMonth: ShortArray, val daysInYear: ShortArray, weeksInMonth: ShortArray, val monthsInYear: ShortArray) {
    class Parser {

        /**
         * Parses a CalendarRepeatRule from a JSON string.
         * JSON errors are returned as a failure.
         * @param calendarRepeatRuleJson The JSON string to parse.
         * @return The parsed [CalendarRepeatRule] wrapped in an OperationResult.
         */
        fun parse(calendarRepeatRuleJson: String?): OperationResult<CalendarRepeatRule> {
            if (calendarRepeatRuleJson == null) {
                return OperationResult.Failure("Calendar repeat rule JSON is null", 0, null)
            }

            return try {
                val calendarRepeatRule = JSONObject(calendarRepeatRuleJson)

                val frequency = JsonUtils.optNullableString(calendarRepeatRule, CalendarRepeatRuleKeys.FREQUENCY)
                // optDouble yields NaN when the key is missing, and NaN.toInt() is 0, so the
                // interval becomes 0. A value of 2.7 gives 2. Values beyond the Short range wrap,
                // so 40000 becomes -25536.
                val interval = calendarRepeatRule.optDouble(CalendarRepeatRuleKeys.INTERVAL).toInt().toShort()
                val expires = JsonUtils.optNullableString(calendarRepeatRule, CalendarRepeatRuleKeys.EXPIRES)
                val exceptionDates = JsonUtils.optNullableString(calendarRepeatRule, CalendarRepeatRuleKeys.EXCEPTION_DATES)
                // Each array field is optional. A missing key passes null, which yields an empty
                // array.
                val daysInWeek = parseShortArray(calendarRepeatRule.optJSONArray(CalendarRepeatRuleKeys.DAYS_IN_WEEK))
                val daysInMonth = parseShortArray(calendarRepeatRule.optJSONArray(CalendarRepeatRuleKeys.DAYS_IN_MONTH))
                val daysInYear = parseShortArray(calendarRepeatRule.optJSONArray(CalendarRepeatRuleKeys.DAYS_IN_YEAR))
                val weeksInMonth = parseShortArray(calendarRepeatRule.optJSONArray(CalendarRepeatRuleKeys.WEEKS_IN_MONTH))
                val monthsInYear = parseShortArray(calendarRepeatRule.optJSONArray(CalendarRepeatRuleKeys.MONTHS_IN_YEAR))

                OperationResult.Success(
                    CalendarRepeatRule(
                        frequency, interval, expires, exceptionDates, daysInWeek, daysInMonth,
                        daysInYear, weeksInMonth, monthsInYear,
                    ),
                )
            } catch (e: JSONException) {
                OperationResult.Failure("Exception parsing calendar repeat rule.", 0, e)
            }
        }

        /**
         * Either the whole array converts or an empty array is returned. One non-numeric element
         * empties the result, with only a log line.
         */
        private fun parseShortArray(array: JSONArray?): ShortArray {
            if (array == null) {
                return ShortArray(0)
            }
            return try {
                val shortAry = ShortArray(array.length())
                for (i in shortAry.indices) {
                    // Truncates toward zero, so 3.9 gives 3 and -1.5 gives -1.
                    shortAry[i] = array.getDouble(i).toInt().toShort()
                }
                shortAry
            } catch (e: JSONException) {
                DraraTixLog.e("Exception parsing JSON array")
                ShortArray(0)
            }
        }
    }

    companion object {
        /**
         * A single shared Parser. It keeps no state between calls.
         */
        val PARSER: Parser = Parser()
    }
}
