/*
 * Resolves the presenter from the wrapper's reference and stops if it is gone; otherwise it passes
 * `status` and `statusResId` to requestPermissionsLambda on the main dispatcher.
 */
package com.draratix.android.sdk.overlay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ShowStatusCoroutine(
    private val presenter: WeakBrowserOverlayView,
    private val status: String,
    private val statusResId: Int
) {
    suspend fun execute() {
        val browserViewModel = presenter.viewModelRef.get() as DraraTixBrowserPresenter? ?: return
        withContext(Dispatchers.Main) {
            requestPermissionsLambda(browserViewModel, status, statusResId)
        }
    }
}
