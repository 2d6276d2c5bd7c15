package com.draratix.android.sdk.bidding

import com.draratix.android.sdk.core.js.JavaScriptEngine
import org.json.JSONArray

/**
 * Implementation for [BiddingController]
 * Used for fetching a session token and loading a bid payload into the Controller
 *
 * @param jsEngine An instance of [JavaScriptEngine] used for calls into the Controller
 */
internal class BiddingControllerImpl(
    private val jsEngine: JavaScriptEngine
) : BiddingController {

    /**
     * Returns the session token from the Bidding Controller.
     */
    override fun getSessionToken(): String = jsEngine.evaluateScriptForResponse(
        "$CONTROLLER_NAME.getSessionToken();"
    ) as String

    /**
     * Load function for the Bidding Controller. Used to load a bid payload
     */
    override suspend fun loadBid(placementName: String, bidResponse: String): Boolean {
        // Arguments are encoded as a JSON array so they are escaped inside the script
        return jsEngine.bridge.evaluateForResponseAsync(
            "loadBid",
            CONTROLLER_NAME,
            JSONArray(listOf(placementName, bidResponse)).toString()
        ) as Boolean
    }

    private companion object {
        /**
         * Script-side object that both getSessionToken and loadBid are addressed to.
         */
        const val CONTROLLER_NAME = "HYPRBiddingController"
    }
}
