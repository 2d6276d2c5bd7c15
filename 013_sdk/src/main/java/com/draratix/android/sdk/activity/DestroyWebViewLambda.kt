/*
 * Tears down the controller's web view after a one-second suspend, then stops loading and destroys
 * it on the main dispatcher, since WebView calls must run on the main thread.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DraraTixLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class DestroyWebViewLambda(private val controller: DraraTixWebTrafficViewController) {
    suspend operator fun invoke() {
        DraraTixLog.d("DraraTixWebTrafficViewController", "Delaying destroying webview for 1s")
        delay(1000)
        withContext(Dispatchers.Main) {
            StopLoadingLambda(controller).invoke()
        }
    }
}
