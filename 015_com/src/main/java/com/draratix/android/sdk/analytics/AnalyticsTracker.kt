/*
 * Builds the analytics event controller, passing every dependency straight to
 * AnalyticsTrackerImpl.
 */
package com.draratix.android.sdk.analytics

import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.model.BaseParameters
import com.draratix.android.sdk.network.NetworkController

internal fun createAnalyticsTracker(
    jsEngine: JsEngine,
    distributorId: String,
    userId: String,
    baseParameters: BaseParameters,
    clientErrorController: ClientErrorController,
    networkController: NetworkController,
    threadAssert: ThreadAssert
): EventController {
    // Callers get only the EventController interface, so they depend on none of the
    // implementation's other members.
    return AnalyticsTrackerImpl(
        jsEngine,
        distributorId,
        userId,
        baseParameters,
        clientErrorController,
        networkController,
        threadAssert
    )
}
