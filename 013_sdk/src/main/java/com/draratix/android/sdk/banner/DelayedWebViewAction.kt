package com.draratix.android.sdk.banner

import kotlinx.coroutines.delay

/**
 * Resumes the banner's web view after a short delay.
 */
class DelayedWebViewAction(private val view: DraraTixBannerView) {

    public suspend fun run() {
        // Waits 500 ms before resuming the web view, and only suspends, so the caller must run
        // this inside a coroutine.
        delay(500)
        view.webView.resumeWebView()
    }
}
