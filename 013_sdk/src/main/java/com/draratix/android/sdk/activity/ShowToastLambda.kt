/*
 * Suspend function object that passes the integer toast id to the controller's overlay to display
 * a toast.
 */
package com.draratix.android.sdk.activity

import kotlinx.coroutines.CoroutineScope

internal class ShowToastLambda(
    private val controller: DraraTixBaseViewController,
    private val toastId: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        controller.draraTixOverlay.showToast(toastId)
    }
}
