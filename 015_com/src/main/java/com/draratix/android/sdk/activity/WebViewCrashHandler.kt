/*
 * Responds to a WebView crash by setting the controller's disableDialog flag, then tracking the
 * WEBVIEW_CRASHED analytics event.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.analytics.AnalyticsEvent

class WebViewCrashHandler(controller: DraraTixBaseViewController) {
    private val controller = controller

    suspend operator fun invoke() {
        controller.disableDialog = true
        controller.trackAnalyticsEvent(AnalyticsEvent.WEBVIEW_CRASHED)
    }
}
