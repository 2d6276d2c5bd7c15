package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Called to trigger destroy to the webTrafficWebView. This will happen with a small delay.
 */
internal suspend fun DraraTixWebTrafficViewController.destroyWebViewCoroutine() {
    DraraTixLog.d(DraraTixWebTrafficViewController::class.java.simpleName, "Delaying destroying webview for 1s")
    // Suspends one second before stopping the view; this does not block the caller's thread.
    delay(1000)
    // View calls must run on the main thread, whatever dispatcher the caller used.
    withContext(Dispatchers.Main) {
        stopWebViewCoroutine()
    }
}
