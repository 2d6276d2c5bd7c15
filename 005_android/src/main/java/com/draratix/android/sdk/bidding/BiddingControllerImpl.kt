package com.draratix.android.sdk.bidding

import com.draratix.android.sdk.core.js.JsScriptEngine

/**
 * Implementation of [BiddingController]
 *
 * @param jsEngine [JsScriptEngine] to use to run bidding controller JS
 */
internal class BiddingControllerImpl(private val jsEngine: JsScriptEngine) : BiddingController {

    override fun getSessionToken(): String {
        val method = "HYPRBiddingController.getSessionToken();"
        // The cast throws if the script returns null or a non-String.
        return jsEngine.evaluateScriptForResponse(method) as String
    }

    override suspend fun loadBid(placementName: String, token: String): Boolean {
        // Escape the values so they stay inside the single-quoted JS string literals
        val safePlacementName = placementName.replace("\\", "\\\\").replace("'", "\\'")
        val safeToken = token.replace("\\", "\\\\").replace("'", "\\'")
        val eventArgs = "['$safePlacementName', '$safeToken']"
        // The cast throws unless the JS returns a Boolean.
        return jsEngine.jsBridge.callFunction("loadBid", "HYPRBiddingController", eventArgs) as Boolean
    }
}
