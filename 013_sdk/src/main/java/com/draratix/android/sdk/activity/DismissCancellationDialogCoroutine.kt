/*
 * Logs, dismisses the controller's offer cancellation dialog if one is set, and clears the
 * reference so a later call does nothing.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DraraTixLog

internal class DismissCancellationDialogCoroutine(
    private val controller: DraraTixBaseViewController,
) {
    suspend fun run() {
        DraraTixLog.d("DraraTixBaseViewController", "dismissOfferCancellationDialog")
        controller.offerCancelDialog?.dismiss()
        controller.offerCancelDialog = null
    }
}
