package com.draratix.android.sdk.overlay

import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Only writes a debug log entry with the started URL.
 */
class WebViewLoadStartedCoroutine(private val url: String) {
    suspend fun execute() {
        DraraTixLog.d("DraraTixBrowserPresenter", "webViewLoadStarted $url")
    }
}
