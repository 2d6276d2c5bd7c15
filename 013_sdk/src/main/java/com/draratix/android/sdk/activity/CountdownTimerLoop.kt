/*
 * Drives the traffic view's minimum-time countdown by decrementing the controller's shared
 * secondsRemaining once per tick.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Counts the controller's remaining seconds down once per second while the scope is active.
 */
internal class CountdownTimerLoop(private val scope: CoroutineScope, private val controller: DraraTixWebTrafficViewController) {
    suspend fun run() {
        do {
            // Checked before the first delay, so a count already at zero or below ends the loop
            // without firing completion.
            if (controller.secondsRemaining <= 0) break
            delay(1000)

            if (!scope.isActive) {
                break
            }

            // Example: starting at 3, ticks leave 2 and 1, each refreshing the display, then 0,
            // which fires completion once and ends the loop.
            if(--controller.secondsRemaining <= 0) {
                DraraTixLog.d("DraraTixWebTrafficViewController", "CountDownTimer fired!")
                controller.fullScreenConnector.onWebTrafficPageMinTimeComplete()
            } else {
                DraraTixLog.d("DraraTixWebTrafficViewController", "updateTimerView")
                controller.updateCountdownDisplay()
            }
        } while (true)
    }
}
