/*
 * Tracks whether the device is in battery-saver mode and forwards changes to one held DraraTix web
 * view as "low_power_mode_on" or "low_power_mode_off" events. Construction reads the starting
 * state in a coroutine on the supplied scope, sets enabled and registers this object as a receiver
 * for power-save change broadcasts. Each broadcast re-reads PowerManager and sends the event if a
 * web view is held. sendPowerStateEvent stores the web view and sends the current flag at once.
 * removeWebview, tied to ON_DESTROY, drops it.
 */
package com.draratix.android.sdk.powersavemode

import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.dispatchPowerStateEvent
import com.draratix.android.sdk.webview.DraraTixWebView
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * PowerManager.isPowerSaveMode and ACTION_POWER_SAVE_MODE_CHANGED both need API 21.
 */
@TargetApi(21)
class DefaultPowerSaveModeListener(
    private val context: Context,
    private val powerManager: PowerManager,
    scope: CoroutineScope
) : BroadcastReceiver(), PowerSaveObserver, CoroutineScope by scope + CoroutineName("DefaultPowerSaveModeListener") {
    /**
     * While this is null, broadcasts only update isPowerSaveMode and send nothing.
     */
    private var webview: DraraTixWebView? = null
    internal var isPowerSaveMode: Boolean = false
    /**
     * This gates every dispatch, and only the init block sets it.
     */
    private var enabled = false

    init {
        // Both registration branches read the filter's value, so it is created once during init.
        val intentFilter = lazy { IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED) }
        // The first read runs asynchronously, so a sendPowerStateEvent call made before it runs
        // sends "low_power_mode_off" from the default false.
        launch {
            isPowerSaveMode = powerManager.isPowerSaveMode
            DraraTixLog.d("PowerSaveModeListener", "isPowerSaveMode set to $isPowerSaveMode")
        }
        DraraTixLog.d("PowerSaveModeListener", "Enabling PowerSaveModeListener $this")
        enabled = true

        try {
            // On API 31 and above the receiver is registered as not exported, except when the
            // build fingerprint contains "robolectric", which uses the two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                !Build.FINGERPRINT.lowercase().contains("robolectric")
            ) {
                context.registerReceiver(
                    this,
                    intentFilter.value,
                    Context.RECEIVER_NOT_EXPORTED
                )
            } else {
                context.registerReceiver(this, intentFilter.value)
            }
        } catch (e: IllegalArgumentException) {
            // A duplicate registration is only logged, and construction still completes with
            // enabled set.
            DraraTixLog.e("PowerSaveModeListener", "Receiver $this is already registered!")
        }
    }

    /**
     * Called when the power save mode changed broadcast is received.
     *
     * @param context instance of the application context
     * @param intent broadcast intent
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        DraraTixLog.d("PowerSaveModeListener", "android.os.action.POWER_SAVE_MODE_CHANGED event received")
        // The intent's contents are not read; the state always comes from a fresh PowerManager
        // query.
        launch {
            isPowerSaveMode = powerManager.isPowerSaveMode
            DraraTixLog.d("PowerSaveModeListener", "isPowerSaveMode set to $isPowerSaveMode")
            webview?.let {
                this@DefaultPowerSaveModeListener.launch {
                    if (enabled) {
                        DraraTixLog.d("PowerSaveModeListener", "sending hyprDevicePowerState event...")
                        webview = it
                        // For example, with battery saver switched on, isPowerSaveMode becomes
                        // true and "low_power_mode_on" is dispatched.
                        val eventName = if (isPowerSaveMode) { "low_power_mode_on" } else { "low_power_mode_off" }
                        dispatchPowerStateEvent(it, eventName)
                    }
                }
            }
        }
    }

    /**
     * Releases the webview when the lifecycle owner is destroyed.
     */
    /**
     * Sends the current state to [webView] (a full-screen ad asking for it) and keeps the web view,
     * so later changes reach it too.
     */
    internal fun sendPowerStateEvent(webView: DraraTixWebView) {
        // The web view is kept so that later broadcasts reach it as well.
        webview = webView
        if (enabled) {
            dispatchPowerStateEvent(webView, if (isPowerSaveMode) "low_power_mode_on" else "low_power_mode_off")
        }
    }

    /**
     * This runs only if the object is registered as an observer of a lifecycle that reaches
     * ON_DESTROY.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun removeWebview() {
        webview = null
    }
}
