package com.draratix.android.sdk.banner

import kotlinx.coroutines.delay

/**
 * A task that starts the banner's web view after a half second delay.
 */
internal class DelayedWebViewStarter(private val view: DraraTixBannerView) {
    suspend fun start() {
        // Suspends for 500 milliseconds; cancelling the coroutine here stops the load.
        delay(500)
        view.webView.startLoading()
    }
}
