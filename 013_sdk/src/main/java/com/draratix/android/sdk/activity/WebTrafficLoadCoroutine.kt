/*
 * Dispatches the traffic data to the controller, then flags its web view for a reload.
 */
package com.draratix.android.sdk.activity

internal class WebTrafficLoadCoroutine(
    private val controller: DraraTixWebTrafficViewController,
    private val trafficData: String,
) {
    suspend fun run() {
        controller.dispatchEvent(trafficData)
        controller.needsWebViewReload = true
    }
}
