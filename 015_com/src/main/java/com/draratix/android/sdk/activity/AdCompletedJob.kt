/*
 * Marks the ad on the shared controller as completed and closable, and reports the completion
 * status.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.analytics.AdCompletionStatus
import com.draratix.android.sdk.utility.DraraTixLog

class AdCompletedJob(
    private val controller: DraraTixBaseViewController
) {
    suspend fun execute() {
        // update variable state, dismiss dialog, and send analytics
        DraraTixLog.d("adCompleted")
        controller.setAdCompleted(true)
        controller.closable = true
        controller.disableDialog = true
        controller.alertDialog?.dismiss()
        // Clearing the reference after dismissal means a later run finds null and skips the
        // dismiss.
        controller.alertDialog = null
        controller.adProgressTracking.trackCompletionStatus(AdCompletionStatus.COMPLETED)
    }
}
