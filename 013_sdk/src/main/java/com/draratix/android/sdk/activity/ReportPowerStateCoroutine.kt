/*
 * Logs, then sends the power state event to the controller's web view through its power save mode
 * listener, which must be a DefaultPowerSaveModeListener or the cast throws.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.powersavemode.DefaultPowerSaveModeListener
import com.draratix.android.sdk.utility.DraraTixLog

internal class ReportPowerStateCoroutine(
    private val controller: DraraTixBaseViewController,
) {
    suspend fun run() {
        DraraTixLog.d("DraraTixBaseViewController", "Reporting power state to webview")
        (controller.powerSaveMode as DefaultPowerSaveModeListener).sendPowerStateEvent(controller.webView)
    }
}
