/*
 * Shows the toast named by toastId through the controller's toaster; the scope argument is unused.
 */
package com.draratix.android.sdk.activity

import kotlinx.coroutines.CoroutineScope

internal class ShowToastLambda(private val controller: DraraTixBaseViewController, private val toastId: Int) {
    suspend operator fun invoke(scope: CoroutineScope) {
        controller.toaster.showToast(toastId)
    }
}
