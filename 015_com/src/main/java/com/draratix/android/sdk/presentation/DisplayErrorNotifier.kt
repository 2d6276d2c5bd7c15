/*
 * Suspend action that reports an ad display failure in two ways: it calls the placement listener
 * with DISPLAY_ERROR, then sends the message to the client error controller.
 */
package com.draratix.android.sdk.presentation

import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.placement.PlacementImpl
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope

internal class DisplayErrorNotifier(
    private val errorMessage: String,
    private val presentationController: PresentationController,
    private val placementName: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val message = "adDisplayError with error: $errorMessage"
        DraraTixLog.d(message)
        // The placement is found by name through the presentation delegator and cast to
        // PlacementImpl to reach its listener.
        val placement = presentationController.presentationDelegator.getPlacement(placementName) as PlacementImpl
        val adDisplayListener = placement.listener
        // With no listener set, no callback is made, but the error is still reported below.
        adDisplayListener?.onAdDisplayError(
            placement,
            DraraTixErrors.DISPLAY_ERROR
        )
        presentationController.clientErrorController.reportError(
            ErrorType.HYPRErrorAdDisplay,
            message,
            2
        )
    }
}
