package com.draratix.android.sdk.powersavemode

import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.webview.WebViewListener
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext

/**
 * Class for listening for power save mode events and sending the state to the webView
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class DefaultPowerSaveModeListener(
    private val context: Context,
    private val powerManager: PowerManager,
    scope: CoroutineScope
) : BroadcastReceiver(), PowerSaveModeObserver, CoroutineScope {
    /**
     * Naming the child scope marks this listener's coroutines; they still run and cancel with the
     * caller's scope.
     */
    private val coroutineScope = scope + CoroutineName("DefaultPowerSaveModeListener")
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    private val filter = IntentFilter().apply {
        addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
    }
    private var enabled = false
    private var webView: WebViewListener? = null

    private var powerSaveMode = false
        set(value) {
            DraraTixLog.d("isPowerSaveMode set to $value")
            field = value
        }

    /**
     * The first state read is launched, so isPowerSaveMode() returns false until that coroutine
     * has run.
     */
    init {
        launch {
            powerSaveMode = powerManager.isPowerSaveMode
        }
        // The receiver is registered on construction; disable() is the way to stop it.
        register()
    }

    /**
     * Handles receiving the power save mode change event.
     *
     * @param context The context the receiver is running in.
     * @param intent - The intent containing the event.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        DraraTixLog.d("android.os.action.POWER_SAVE_MODE_CHANGED event received")
        // The state is read again from PowerManager rather than the intent, then re-sent to the
        // last bound web view, if any.
        launch {
            powerSaveMode = powerManager.isPowerSaveMode
            webView?.let { bindWebView(it) }
        }
    }

    /**
     * Sends the power save mode event to the webView.
     *
     * @param webview The [WebViewListener] to send the status to.
     */
    override fun bindWebView(webview: WebViewListener) {
        launch {
            // While disabled, the web view is neither stored nor sent the state.
            if (enabled) {
                DraraTixLog.d("sending hyprDevicePowerState event...")
                // Keeping the web view lets later broadcasts reach it without another bind.
                webView = webview
                val value = if (powerSaveMode) {
                    "low_power_mode_on"
                } else {
                    "low_power_mode_off"
                }

                // The event is delivered to the listener on the main thread.
                withContext(Dispatchers.Main) {
                    webview.dispatchEventLambda("hyprDevicePowerState", value)
                }
            }
        }
    }

    /** Return whether device is in power save mode. */
    override fun isPowerSaveMode() = powerSaveMode

    /** Reads the power save mode state again, as the first read at construction does. */
    override fun refresh() {
        launch {
            powerSaveMode = powerManager.isPowerSaveMode
        }
    }

    /**
     * Register with the app [Context] to begin receiving power save mode changes.
     */
    fun register() {
        DraraTixLog.d("Enabling PowerSaveModeListener $this")
        // Set before registering, so it stays true even if registration fails.
        enabled = true
        try {
            context.registerReceiver(this, filter)
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("Receiver $this is already registered!")
        }
    }

    /**
     * Dropped on ON_DESTROY so a destroyed web view is no longer held or sent events.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun removeWebview() {
        webView = null
    }

    /**
     * Disables the current receiver bound to the broadcast intent.
     */
    fun disable() {
        DraraTixLog.d("Disabling PowerSaveModeListener $this")
        enabled = false
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // such as on a second disable(); that is logged and ignored.
        try {
            context.unregisterReceiver(this)
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("Receiver $this cannot be unregistered!")
        }
    }
}
