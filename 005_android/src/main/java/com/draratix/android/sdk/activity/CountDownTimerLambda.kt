/*
 * Decrements the controller's remainingSeconds once per second, refreshing the countdown text
 * while time remains and telling the navigator when it reaches zero.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class CountDownTimerLambda(private val controller: DraraTixWebTrafficViewController) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Ticks once per second until the remaining time reaches zero
        while (controller.remainingSeconds > 0) {
            delay(1000L)
            // A cancelled scope returns here, before the count is decremented.
            if (!scope.isActive) {
                return
            }
            controller.apply { remainingSeconds--}
            // Starting at 3, the first two ticks show 2 and 1 and the third tick fires; a count
            // already at zero skips the loop and never fires.
            if (controller.remainingSeconds > 0) {
                DraraTixLog.d("DraraTixWebTrafficViewController", "updateTimerView")
                DraraTixWebTrafficViewController.updateCountdownText(controller)
            } else {
                DraraTixLog.d("DraraTixWebTrafficViewController", "CountDownTimer fired!")
                controller.navigator.onCountDownTimerFired()
            }
        }
    }
}
