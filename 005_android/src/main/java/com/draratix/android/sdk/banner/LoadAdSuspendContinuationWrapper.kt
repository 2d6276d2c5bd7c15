package com.draratix.android.sdk.banner

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * A [Function1] wrapper for triggering the [Continuation.resume] callback.
 *
 * @param continuation The [Continuation] to trigger.
 */
class LoadAdSuspendContinuationWrapper(
    private val continuation: Continuation<Boolean>,
): Function1<Boolean, Unit> by continuation::resume
