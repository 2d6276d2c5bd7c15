package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Resume the internal countdown timer.
 */
internal val DraraTixWebTrafficViewController.resumeTimer: suspend () -> Unit
    get() = {
        DraraTixLog.d("DraraTixWebTrafficViewController", "Resuming Countdown Timer ($remainingSeconds)")
        startCountdown(remainingSeconds)
    }
