/*
 * Copies the PowerManager's current power save flag onto the listener without notifying any
 * webview; the listener launches it at construction.
 */
package com.draratix.android.sdk.powersavemode

import com.draratix.android.sdk.utility.DraraTixLog

internal class PowerSaveModeRefresher (
    private val listener: DefaultPowerSaveModeListener
) {
    fun refresh() {
        val powerSaveMode = listener.powerManager.isPowerSaveMode
        DraraTixLog.d("PowerSaveModeListener", "isPowerSaveMode set to $powerSaveMode")
        listener.isPowerSaveMode = powerSaveMode
    }
}
