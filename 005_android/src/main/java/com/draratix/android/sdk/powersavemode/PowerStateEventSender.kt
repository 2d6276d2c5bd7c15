/*
 * Sends the listener's stored power save state to a webview as a low_power_mode_on or
 * low_power_mode_off event on the main dispatcher.
 */
package com.draratix.android.sdk.powersavemode

import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.PowerStateEventCoroutine
import com.draratix.android.sdk.webview.WebViewToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PowerStateEventSender (
    private val listener: DefaultPowerSaveModeListener,
    private val webView: WebViewToken
) {
    suspend fun send() {
        // Nothing is sent or recorded while the listener's isReady is false.
        if (listener.isReady) {
            DraraTixLog.d("PowerSaveModeListener", "sending hyprDevicePowerState event...")
            listener.webView = webView
            val state = if (listener.isPowerSaveMode) "low_power_mode_on" else "low_power_mode_off"
            withContext(Dispatchers.Main, PowerStateEventCoroutine(webView, state))
        }
    }
}
