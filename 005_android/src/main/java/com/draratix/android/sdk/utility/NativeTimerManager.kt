package com.draratix.android.sdk.utility

import com.draratix.android.sdk.core.js.JsScriptEngine
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A class that handles start/stop/update events of native timers created through the JS bridge.
 *
 * The startNativeTimer, stopTimer and updateTimer methods are exposed to the JS bridge.
 * When a timer finishes, its value is evaluated as a script.
 */
internal class NativeTimerManager(
    private val jsBridge: JsScriptEngine,
    private val scope: CoroutineScope
): NativeTimerBridge {

    private val jobs = HashMap<String, Job?>()
    private val timerValues = HashMap<String, String?>()

    /**
     * Exposes this object to the JS bridge as HYPRNativeTimer
     */
    init {
        jsBridge.exposeToScript("HYPRNativeTimer", this)
    }

    /**
     * Starts a timer
     * @param timerName name of the timer being started
     * @param timeMS length of time in MS until the timer finishes
     * @param timerValue value to be evaluated when the timer finishes
     */
    override fun startNativeTimer(timerName: String, timeMS: Long, timerValue: String) {
        DraraTixLog.d("DraraTixNativeTimer", "startNativeTimer($timerName, $timeMS)")
        // The value is stored apart from the job, so updateTimer can reschedule the timer and keep
        // the same script.
        timerValues[timerName] = timerValue
        // Starting a timer again under the same name cancels the earlier job and replaces the map
        // entry.
        jobs[timerName]?.cancel()
        jobs[timerName] = scope.launch {
            delay(timeMS)
            // The value is read when the timer fires, not when it starts, so the latest stored
            // value is the one evaluated.
            timerValues[timerName]?.let { value ->
                jsBridge.evaluateScript(value)
            }
            jobs.remove(timerName)
            timerValues.remove(timerName)
        }
    }

    /**
     * Stops the timer from executing any further
     * @param timerName name of the timer being stopped
     */
    override fun stopTimer(timerName: String) {
        DraraTixLog.d("DraraTixNativeTimer", "stopTimer($timerName)")
        jobs[timerName]?.cancel()
        // The value is kept after stopping, so a later updateTimer with this name restarts the
        // timer and runs the same script.
        jobs[timerName] = null
    }

    /**
     * Updates the running timer to finish in a given time length
     * @param timerName name of the timer being updated
     * @param timeMS the time in MS until the timer ends
     */
    override fun updateTimer(timerName: String, timeMS: Long) {
        DraraTixLog.d("DraraTixNativeTimer", "updateTimer($timerName, $timeMS)")
        jobs[timerName]?.cancel()
        // If no value is stored for the name, the job still waits for the delay, evaluates
        // nothing, and then clears both maps.
        jobs[timerName] = scope.launch {
            delay(timeMS)
            timerValues[timerName]?.let { value ->
                jsBridge.evaluateScript(value)
            }
            jobs.remove(timerName)
            timerValues.remove(timerName)
        }
    }

}
