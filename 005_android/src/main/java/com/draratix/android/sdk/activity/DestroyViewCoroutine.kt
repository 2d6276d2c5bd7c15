package com.draratix.android.sdk.activity

import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay

/**
 * Destroys the offer and, after a short delay, removes and destroys the web view and cancels the pending child jobs.
 */
internal suspend fun DraraTixBaseViewController.destroyViewCoroutine() {
    offer.destroy()

    // Waits one second before tearing down the web view, giving pending work time to finish.
    delay(1000)
    // removeView is only attempted while the web view is still attached.
    if (webView.parent != null) {
        containerView().removeView(webView)
    }
    webView.destroy()
    job.cancelChildren()
}
