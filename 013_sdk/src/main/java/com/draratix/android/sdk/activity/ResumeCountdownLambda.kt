/*
 * Resumes the countdown from the controller's stored secondsRemaining, first passing that value to
 * updateElapsedTime and then starting the timer from it.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DraraTixLog

internal class ResumeCountdownLambda(private val controller: DraraTixWebTrafficViewController) {
    suspend operator fun invoke() {
        DraraTixLog.d("DraraTixWebTrafficViewController", "Resuming Countdown Timer (${controller.secondsRemaining})")
        controller.updateElapsedTime(controller.secondsRemaining)
        controller.startCountDownTimer(controller.secondsRemaining)
    }
}
