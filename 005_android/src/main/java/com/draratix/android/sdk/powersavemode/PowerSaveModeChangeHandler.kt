/*
 * Copies the PowerManager's power save flag onto the listener and, when a webview is set, launches
 * a PowerStateEventSender for it.
 */
package com.draratix.android.sdk.powersavemode

import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.launch

internal class PowerSaveModeChangeHandler (
    private val listener: DefaultPowerSaveModeListener
) {
    suspend fun handle() {
        val powerSaveMode = listener.powerManager.isPowerSaveMode
        DraraTixLog.d("PowerSaveModeListener", "isPowerSaveMode set to $powerSaveMode")
        listener.isPowerSaveMode = powerSaveMode

        // With no webview set, only the stored flag changes.
        listener.webView?.let { web ->
            listener.launch {
                PowerStateEventSender(listener, web).send()
            }
        }
    }
}
