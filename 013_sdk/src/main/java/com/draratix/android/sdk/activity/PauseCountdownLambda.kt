/*
 * Pauses the countdown by cancelling the controller's view job, leaving secondsRemaining unchanged
 * so ResumeCountdownLambda can restart from it.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DraraTixLog

internal class PauseCountdownLambda(private val controller: DraraTixWebTrafficViewController) {
    suspend operator fun invoke() {
        DraraTixLog.d("DraraTixWebTrafficViewController", "Pausing Countdown Timer (${controller.secondsRemaining})")
        controller.viewJob?.cancel()
    }
}
