/*
 * Tracks the completion event for the controller's current ad metadata with a 20-second limit,
 * then reports the result on the main dispatcher.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.analytics.CompletionResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

internal class ControllerTimeoutCoroutine(
    private val controller: DraraTixWebTrafficViewController,
) {
    suspend fun run() {
        // Without ad metadata nothing is tracked or reported.
        val adMetadata = controller.adMetadata ?: return

        // A call still running after 20000 ms yields an ErrorResult with code 444.
        val completionResult = withTimeoutOrNull(20000L) {
            controller.eventController.trackEvent(
                controller.userId,
                adMetadata.rewardToken,
                adMetadata.token,
                adMetadata.viewingId
            )
        } ?: CompletionResult.ErrorResult(
            444,
            "Timeout retrieving completion"
        )

        withContext(Dispatchers.Main) {
            controller.reportCompletion(completionResult)
        }
    }
}
