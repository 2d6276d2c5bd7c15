/*
 * Factory that wraps the given JsEngine in a new BiddingControllerImpl.
 */
package com.draratix.android.sdk.bidding

import com.draratix.android.sdk.core.js.JsEngine

internal fun createBiddingController(jsEngine: JsEngine): BiddingControllerImpl {
    return BiddingControllerImpl(jsEngine)
}
