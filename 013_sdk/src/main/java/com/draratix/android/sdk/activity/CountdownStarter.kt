package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Start the countdown timer of the traffic view unless one is already running.
 * @param duration The number of seconds the timer should run.
 * @param controller The controller to run the timer for.
 * @param scope The scope the timer is launched in.
 */

internal class CountdownStarter(
    private val scope: CoroutineScope,
    private val duration: Int,
    private val controller: DraraTixWebTrafficViewController
) {
    fun run() {
        DraraTixLog.d("DraraTixWebTrafficViewController", "Starting Countdown Timer ($duration)")
        // A null or completed job means no timer is running; an active job makes this call a
        // no-op, so the new duration is ignored.
        if (controller.viewJob == null || controller.viewJob?.isCompleted == true) {
            DraraTixLog.d("DraraTixWebTrafficViewController", "Starting count down timer")

            // Set before launching so the loop's first check sees the new duration.
            controller.secondsRemaining = duration
            // The job is stored so later calls can detect the running timer.
            controller.viewJob = scope.launch {
                CountdownTimerLoop(this, controller).run()
            }
        }
    }
}
