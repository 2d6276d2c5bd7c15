package com.draratix.android.sdk.utility

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.js.JsEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A JavascriptInterface, usable to start and stop native timers from JavaScript.
 */
internal class NativeTimerBridge(
    private val jsEngine: JsEngine,
    private val coroutineScope: CoroutineScope
): TimerRegistry {

    init {
        // Registering in init exposes this object to JavaScript as HYPRNativeTimer as soon as it
        // is constructed.
        jsEngine.addJavascriptInterface(
            this,
            "HYPRNativeTimer"
        )
    }

    private val timers = HashMap<String, Job>()

    /**
     * Starts an Timer with timeoutMillis milliseconds and triggers the JS callback (passed via callback)
     *
     * @param id identifier for the timer
     * @param callback the JS callback to trigger
     */
    @RetainMethodSignature
    fun startNativeTimer(id: String, timeoutMillis: Long, callback: String) {
        // Reusing an id overwrites the map entry without cancelling the previous job, so both
        // callbacks can still fire.
        timers[id] = coroutineScope.launch {
            delay(timeoutMillis)
            jsEngine.fireEvent(callback)
            // The finished job's map entry is read, not removed; the map keeps it.
            timers[id]
        }
    }

    /**
     * Stops an existing timer and prevents triggering its JS callback.
     *
     * @param id identifier for the timer
     */
    @RetainMethodSignature
    fun stopTimer(id: String) {
        // An unknown id is ignored; the entry stays in the map after cancel.
        timers[id]?.cancel()
        timers[id]
    }
}
