package com.draratix.android.sdk.api.data

import com.draratix.android.sdk.utility.OperationResult
import org.json.JSONObject

/**
 * Each implementation wraps another RequiredInfo for name and title and adds fields for its type.
 */
interface RequiredInfo {
    val name: String
    val title: String

    enum class RequiredInfoType{
        Date,
        SingleSelectSet,
        NaturalNumber
    }

    object RequiredInfoParser {
        fun parse(jsonString: String): OperationResult<RequiredInfo> {
            return try {
                val rawJson = JSONObject(jsonString)
                val name: String
                val title: String
                val requiredInfo: RequiredInfo
                // valueOf throws on an unknown or differently cased Type, and the catch below
                // turns that into a Failure.
                when (RequiredInfoType.valueOf(rawJson.getString("Type"))) {
                    RequiredInfoType.Date -> {
                        title = rawJson.getString("Title")
                        name = rawJson.getString("Name")
                        requiredInfo = DateInfo(NamedTitle(title, name))
                    }
                    RequiredInfoType.SingleSelectSet -> {
                        title = rawJson.getString("Title")
                        name = rawJson.getString("Name")
                        val values = mutableListOf<SelectOption>()
                        // A missing Values array gives an empty option list. A malformed entry, or
                        // one without Label or Value, fails the whole parse.
                        rawJson.optJSONArray("Values")?.let { jsonArray ->
                            (0 until jsonArray.length()).forEach { index ->
                                JSONObject(jsonArray.get(index).toString()).let { data ->
                                    values += SelectOption(data.getString("Label"), data.getString("Value"))
                                }
                            }
                        }
                        requiredInfo = SingleSelectInfo(NamedTitle(title, name), values)
                    }
                    RequiredInfoType.NaturalNumber -> {
                        title = rawJson.getString("Title")
                        name = rawJson.getString("Name")
                        val hintDefault = "-"
                        // These optional keys are lowercase, unlike the capitalized Type, Title
                        // and Name.
                        val hint = rawJson.optString("hint", hintDefault)
                        val minDefault = 0
                        val min = rawJson.optInt("min", minDefault)
                        val maxDefault = 199
                        val max = rawJson.optInt("max", maxDefault)
                        // This default is built from the resolved bounds, so with no min or max it
                        // reads "between 0 and 199".
                        val invalidAnswerMessageDefault = "Please enter a number between $min and $max."
                        val invalidAnswerMessage = rawJson.optString("invalid_answer_message", invalidAnswerMessageDefault)
                        requiredInfo = NaturalNumberInfo(NamedTitle(title, name), hint, min, max, invalidAnswerMessage)
                    }
                }
                OperationResult.Success(requiredInfo)
            } catch (e: Exception) {
                // Every exception is reported with code 0, so callers cannot tell a bad Type from
                // missing fields.
                OperationResult.Failure("Exception parsing required information.", 0, e)
            }
        }
    }

    companion object {
        /**
         * Nothing in this file reads this constant. The parser dispatches on the Type string
         * instead.
         */
        const val DATE_TYPE = 0
    }
}
