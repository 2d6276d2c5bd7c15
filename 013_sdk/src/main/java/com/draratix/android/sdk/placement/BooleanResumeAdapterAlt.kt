package com.draratix.android.sdk.placement

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class BooleanResumeAdapterAlt(

    /**
     * The coroutine's continuation
     */
    private val continuation: Continuation<Boolean>
) : (Boolean) -> Unit {

    /**
     * Resumes the suspended coroutine with the result; calling it twice throws.
     */
    override fun invoke(p1: Boolean) {
        continuation.resume(p1)
    }
}
