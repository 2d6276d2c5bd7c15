/*
 * Marks the controller's payout as complete and records a PAYOUT_COMPLETE tracking event, setting
 * the flag before the tracking call runs.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.analytics.AdCompletionStatus
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * A coroutine for handling payout completion
 */
class PayoutCompleteCoroutine(
    private val controller: DraraTixBaseViewController
) {
    suspend fun run() {
        DraraTixLog.d("payoutComplete")
        controller.payoutComplete = true
        controller.adProgressTracking.track(newEvent = AdCompletionStatus.PAYOUT_COMPLETE)
    }
}
