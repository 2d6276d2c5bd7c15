/*
 * Handles a display failure for an ad. It logs the message, notifies the placement's show listener
 * with DISPLAY_ERROR, and reports the same message to analytics even when no listener is set.
 */
package com.draratix.android.sdk.presentation

import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.DraraTixLog

internal class AdDisplayErrorJob(
    private val presenter: DefaultPresentationController,
    private val errorMessage: String,
    private val adId: String
) {
    fun run() {
        val logMessage = "adDisplayError with error: $errorMessage"
        DraraTixLog.d("DefaultPresentationController", logMessage)
        val placement = presenter.controller.getPlacement(adId)
        placement.showListener?.onAdDisplayError(placement, DraraTixErrors.DISPLAY_ERROR)
        presenter.analytics.reportError(
            ErrorType.HYPRErrorAdDisplay,
            logMessage,
            2
        )
    }
}
