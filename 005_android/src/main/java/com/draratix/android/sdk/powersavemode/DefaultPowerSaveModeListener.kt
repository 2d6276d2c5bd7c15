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
import com.draratix.android.sdk.webview.WebViewToken
import java.util.Locale
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlin.coroutines.CoroutineContext

/**
 * Default power save mode listener
 * listen 'android.os.action.POWER_SAVE_MODE_CHANGED' system event
 * if power save mode changed, the listener is ready and a webview is set, send the webview a 'hyprDevicePowerState' event
 *
 * [context] - context of application
 * [powerManager] - interface for private connection to the power manager
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class DefaultPowerSaveModeListener(
    private val context: Context,
    internal val powerManager: PowerManager,
    parentScope: CoroutineScope
) : BroadcastReceiver(), PowerSaveModeObserver, CoroutineScope {
    /**
     * Naming the child context lets this listener's coroutines be told apart from others running
     * in the parent scope.
     */
    private val scope = parentScope + CoroutineName("DefaultPowerSaveModeListener")

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    internal var webView: WebViewToken? = null

    // True if power save mode is on, false otherwise.
    internal var isPowerSaveMode: Boolean = false

    // Set once the listener is enabled; power state events are only sent while true.
    internal var isReady: Boolean = false

    companion object {
        fun createPowerSaveFilter(): IntentFilter {
            return IntentFilter("android.os.action.POWER_SAVE_MODE_CHANGED")
        }
    }

    init {
        val powerSaveFilter by lazy {
            createPowerSaveFilter()
        }

        // Reads the current state once at start so isPowerSaveMode is correct before any change
        // broadcast arrives.
        launch {
            PowerSaveModeRefresher(this@DefaultPowerSaveModeListener).refresh()
        }

        DraraTixLog.d("PowerSaveModeListener", "Enabling PowerSaveModeListener $this")
        // Set before registering, so a broadcast delivered right after registration can already
        // send an event.
        isReady = true

        // Registering twice throws IllegalArgumentException; it is logged and the listener keeps
        // working with the existing registration.
        try {
            val isRobolectric = Build.FINGERPRINT.lowercase(Locale.ROOT).contains("robolectric")
            // The flagged registration is only used on API 31+ and outside Robolectric.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !isRobolectric) {
                // RECEIVER_NOT_EXPORTED keeps other apps from sending this broadcast to the
                // receiver.
                ContextCompat.registerReceiver(context, this, powerSaveFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(this, powerSaveFilter)
            }
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("PowerSaveModeListener", "Receiver $this is already registered!")
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        DraraTixLog.d("PowerSaveModeListener", "android.os.action.POWER_SAVE_MODE_CHANGED event received")
        // onReceive runs on the main thread, so the state read and event send are moved into a
        // coroutine.
        launch { PowerSaveModeChangeHandler(this@DefaultPowerSaveModeListener).handle() }
    }

    /**
     * Dropping the token on destroy stops later power changes from sending events to a destroyed
     * webview.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun removeWebview() {
        webView = null
    }
}
