/*
 * Wraps one overlay browser launch for a fixed URL as a suspending callable.
 */
package com.draratix.android.sdk.activity

class OverlayShowAction(
    private val controller: DraraTixBaseViewController,
    private val url: String
) {

    suspend operator fun invoke() {
        controller.overlayController.runBrowserTask(url)
    }
}
