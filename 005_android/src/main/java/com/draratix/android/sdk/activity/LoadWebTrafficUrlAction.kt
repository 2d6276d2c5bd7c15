/*
 * Loads the offer URL in the web traffic controller, then flags that a reload is pending.
 */
package com.draratix.android.sdk.activity

internal class LoadWebTrafficUrlAction(
    private val controller: DraraTixWebTrafficViewController,
    private val url: String
) {

    suspend fun execute() {
        controller.loadOfferUrl(url)
        controller.pendingReload = true
    }
}
