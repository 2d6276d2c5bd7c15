/*
 * Hands the URL to the controller's overlay to open outside the application.
 */
package com.draratix.android.sdk.activity

internal class OpenExternalUrlCoroutine(
    private val controller: DraraTixBaseViewController,
    private val url: String,
) {
    suspend fun run() {
        controller.draraTixOverlay.openOutsideApplication(url)
    }
}
