package com.draratix.android.sdk.core

import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Cancellation handler that resolves the continuation associated with [callerId]
 * through [ContinuationController.resumeWithError].
 *
 * @param callerId id of the pending continuation.
 * @param continuationController the [ContinuationController] holding the pending continuation.
 */
internal class AsyncCancelHandler(
    private val callerId: String,
    private val continuationController: ContinuationController
) : (Throwable?) -> Unit {
    /**
     * Runs when the coroutine is cancelled. cause may be null, and it is forwarded unchanged so
     * the pending entry for callerId is removed.
     */
    override fun invoke(cause: Throwable?) {
        DraraTixLog.d("DefaultContinuationController", "asyncEvaluateScriptForResponse cancelled for Id: $callerId")
        continuationController.resumeWithError(callerId, cause)
    }
}
