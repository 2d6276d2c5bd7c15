package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Pause the internal countdown timer.
 */
internal val DraraTixWebTrafficViewController.pauseTimer: suspend () -> Unit
    get() = {
        DraraTixLog.d("DraraTixWebTrafficViewController", "Pausing Countdown Timer ($remainingSeconds)")
        countdownJob?.cancel()
    }
