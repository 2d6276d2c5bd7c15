/*
 * Turns a JSON navigation reply into a NavigationDecision by reading its "decision" string and
 * optional "url". Unknown decisions, a redirect without a url, and malformed JSON or a missing
 * "decision" field all fall back to NoDecision.
 */
package com.draratix.android.sdk.utility

import org.json.JSONException
import org.json.JSONObject

fun String.parseNavigationDecision(): NavigationDecision {
    return try {
        val json = JSONObject(this)
        val decisionString = json.getString("decision")
        val url = json.getStringOrNull("url")
        when (decisionString) {
            "NAVIGATION_BLOCKED" -> NavigationDecision.Blocked
            "NAVIGATION_ALLOWED" -> NavigationDecision.NoDecision
            "OPEN_OUTSIDE_APPLICATION" -> NavigationDecision.OpenOutside
            "NAVIGATION_REDIRECTED" -> {
                // A redirect is only honoured when it carries a target url.
                if (url != null) NavigationDecision.Redirected(url)
                else NavigationDecision.NoDecision
            }
            else -> NavigationDecision.NoDecision
        }
    } catch (e: JSONException) {
        NavigationDecision.NoDecision
    }
}
