/*
 * Suspend action that reports an ad display failure to the placement's show listener and to the
 * error reporter, after logging it.
 */
package com.draratix.android.sdk.presentation

import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.placement.PlacementImpl
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope

class NotifyAdDisplayError(
    val controller: ActivityResultListener,
    val message: String,
    val placementId: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        val errorMessage = "adDisplayError with error: $message"
        DraraTixLog.d("DefaultPresentationController", errorMessage)
        val placement = controller.adStartedNotifier.getPlacement(placementId) as PlacementImpl
        placement.showListener?.onAdDisplayError(placement, DraraTixErrors.DISPLAY_ERROR)
        // The listener receives only the fixed DISPLAY_ERROR, while the detailed message reaches
        // just the log and this report.
        controller.errorReporter.reportError(ErrorType.HYPRErrorAdDisplay, errorMessage, 2)
    }
}
