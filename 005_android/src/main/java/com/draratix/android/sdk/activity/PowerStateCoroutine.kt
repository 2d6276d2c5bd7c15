/*
 * Reports the power save state to the web view by starting PowerStateEventSender in a new
 * coroutine, so this function returns without waiting for the send.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.powersavemode.DefaultPowerSaveModeListener
import com.draratix.android.sdk.powersavemode.PowerStateEventSender
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.launch

/**
 * Retrieves the power save mode state and sends information to the webView
 */
internal suspend fun DraraTixBaseViewController.powerStateCoroutine() {
    DraraTixLog.d(DraraTixBaseViewController::class.java.simpleName, "Reporting power state to webview")
    (powerSaveModeObserver as DefaultPowerSaveModeListener).apply {
        launch {
            // The observer itself is passed as the source of the state.
            PowerStateEventSender(this@apply, webView).send()
        }
    }
}
