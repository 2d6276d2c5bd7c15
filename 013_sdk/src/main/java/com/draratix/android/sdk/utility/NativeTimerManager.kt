/*
 * Runs one-shot timers for a JavaScript engine, which it joins by registering itself as the
 * HYPRNativeTimer global. Each timer id maps to a coroutine job and a callback script that is
 * evaluated after the delay. jobs and callbacks are plain HashMaps shared by the registry methods
 * and the launched coroutines, and a finished timer removes both entries.
 */
package com.draratix.android.sdk.utility

import com.draratix.android.sdk.core.js.JavaScriptEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class NativeTimerManager(
    private val jsEngine: JavaScriptEngine,
    private val coroutineScope: CoroutineScope
) : TimerRegistry {

    private val jobs = HashMap<String, Job?>()
    private val callbacks = HashMap<String, String>()

    init {
        jsEngine.setGlobalObject("HYPRNativeTimer", this)
    }

    override fun startNativeTimer(id: String, delayMillis: Long, callback: String) {
        DraraTixLog.d("DraraTixNativeTimer", "startNativeTimer($id, $delayMillis)")
        // Reusing an id replaces its callback and cancels the earlier job.
        callbacks[id] = callback
        jobs[id]?.cancel()
        jobs[id] = coroutineScope.launch {
            delay(delayMillis)
            callbacks[id]?.apply {
                jsEngine.evaluate(this)
            }

            jobs.remove(id)
            callbacks.remove(id)
        }
    }

    override fun stopTimer(id: String) {
        DraraTixLog.d("DraraTixNativeTimer", "stopTimer($id)")
        jobs[id]?.apply {
           cancel()
        }
        // The callback stays stored, so a later updateTimer on this id can still run it.
        jobs[id] = null
    }

    override fun updateTimer(id: String, delayMillis: Long) {
        DraraTixLog.d("DraraTixNativeTimer", "updateTimer($id, $delayMillis)")
        jobs[id]?.apply {
            cancel()
        }
        // The existing callback is reused, and with none stored the timer fires without evaluating
        // anything.
        jobs[id] = coroutineScope.launch {
            delay(delayMillis)
            callbacks[id]?.apply {
                jsEngine.evaluate(this)
            }

            jobs.remove(id)
            callbacks.remove(id)
        }
    }
}
