/*
 * Tells the controller's overlay that the browser was closed, from a suspend call.
 */
package com.draratix.android.sdk.activity

internal class BrowserClosedCoroutine(
    private val controller: DraraTixBaseViewController,
) {
    suspend fun run() {
        controller.draraTixOverlay.draraTixBrowserClosed()
    }
}
