package com.draratix.android.sdk.utility

import com.draratix.android.sdk.annotation.RetainMethodSignature

/**
 * Timers the core script starts natively: after the delay, the callback script runs.
 */
internal interface TimerRegistry {
    @RetainMethodSignature
    fun startNativeTimer(id: String, delayMillis: Long, callback: String)

    @RetainMethodSignature
    fun stopTimer(id: String)

    @RetainMethodSignature
    fun updateTimer(id: String, delayMillis: Long)
}
