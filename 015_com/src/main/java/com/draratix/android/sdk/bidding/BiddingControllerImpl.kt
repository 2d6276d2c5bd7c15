/*
 * Implements BiddingController by running JavaScript calls on the given JsEngine and casting each
 * result to the Kotlin return type.
 */
package com.draratix.android.sdk.bidding

import com.draratix.android.sdk.core.js.JsEngine

internal class BiddingControllerImpl(
    private val jsEngine: JsEngine
): BiddingController {
    override fun getSessionToken(): String {
        return jsEngine.evaluate("HYPRBiddingController.getSessionToken();") as String
    }

    override fun loadBid(placementName: String, bidResponseData: String): Boolean {
        // Both arguments are escaped before they go inside single quotes, so a value like it's
        // becomes it\'s. A null or non-boolean result makes the cast throw.
        return jsEngine.evaluate("HYPRBiddingController.loadBid('${placementName.escapeJsString()}', '${bidResponseData.escapeJsString()}');") as Boolean
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private fun String.escapeJsString(): String =
        replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\u2028", "\\u2028")
            .replace("\u2029", "\\u2029")
}
