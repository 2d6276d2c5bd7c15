/*
 * Lets a Boolean continuation act as a (Boolean) -> Unit callback; invoking it resumes the
 * suspended coroutine with that value.
 */
package com.draratix.android.sdk.banner

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Convenience wrapper for the [Continuation.resume] callback.
 */
class ResumeContinuation(private val continuation: Continuation<Boolean>): (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        continuation.resume(p1)
    }
}
