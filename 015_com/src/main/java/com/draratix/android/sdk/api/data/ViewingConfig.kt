package com.draratix.android.sdk.api.data

import org.json.JSONObject

class ViewingConfig(
    val viewingId: String,
    val token: String,
    val urls: List<String>,
    val pageLoadJS: PageLoadScripts,
    val visitLength: Int,
    val maxPageLoadWaitSeconds: Int,
    val rewardToken: String,
    val probabilityOfDurationUpdate: Float
) {
    /**
     * The scripts to run on page loads, and the map from a page index to its script's index.
     */
    class PageLoadScripts(val js: List<String>, val map: Map<Int, Int>)

    class ViewingConfigParser {
        fun parse(jsonString: String): ViewingConfig {
            //If the object is malformed, this will throw
            val jsonObj = JSONObject(jsonString)

            // optString returns an empty string for missing keys, so an absent viewing_id or token
            // yields "" rather than failing.
            val viewingId = jsonObj.optString("viewing_id")
            val token = jsonObj.optString("token")

            val urls = mutableListOf<String>()
            val urlArr = jsonObj.optJSONArray("urls")
            if (urlArr != null) {
                // With an empty array the range is 0..-1, so no iteration runs.
                for (i in 0..(urlArr.length() - 1)) {
                    urls.add(urlArr.getString(i))
                }
            }

            // page_load_js is itself a JSON string, so it is parsed a second time. When present it
            // must contain a "map" object or getJSONObject throws.
            val scripts = jsonObj.optString("page_load_js")
            val pageLoadScripts = if (scripts.isEmpty()) {
                PageLoadScripts(mutableListOf(), mutableMapOf())
            } else {
                val scriptsJson = JSONObject(scripts)
                val js = mutableListOf<String>()
                scriptsJson.optJSONArray("js")?.let { arr ->
                    for (i in 0..(arr.length() - 1)) {
                        js.add(arr.getString(i))
                    }
                }

                val mapJson = scriptsJson.getJSONObject("map")
                val map = mutableMapOf<Int, Int>()
                val keys = mapJson.keys()
                while (keys.hasNext()) {
                    // JSON keys are always strings. A key that is not an integer makes toInt throw
                    // NumberFormatException out of parse.
                    val keyStr = keys.next() as String
                    val value = mapJson.getInt(keyStr)
                    map[keyStr.toInt()] = value
                }
                PageLoadScripts(js, map)
            }

            // Missing numeric fields become 0.
            val visitLength = jsonObj.optInt("visit_length")
            val maxPageLoadWaitTime = jsonObj.optInt("maximum_page_load_wait_time_in_seconds")
            val rewardToken = jsonObj.optString("reward_token")
            // -1.0 marks an absent probability, which keeps it distinct from a real 0.
            val probabilityOfDurationUpdate = jsonObj.optDouble("probability_of_duration_update", -1.0).toFloat()

            return ViewingConfig(
                viewingId,
                token,
                urls,
                pageLoadScripts,
                visitLength,
                maxPageLoadWaitTime,
                rewardToken,
                probabilityOfDurationUpdate
            )
        }
    }

    companion object {
        val parser = ViewingConfigParser()
    }
}
