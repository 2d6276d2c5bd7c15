/*
 * Reads the presenter through the wrapper's reference and stops if it is gone; otherwise it
 * applies `enabled` on the main thread.
 */
package com.draratix.android.sdk.overlay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SetNavigationEnabledCoroutine(
    private val presenter: WeakBrowserOverlayView,
    private val enabled: Boolean
) {
    suspend fun execute() {
        // The cast throws if the referent is not a DraraTixBrowserPresenter.
        val browserViewModel = presenter.viewModelRef.get() as DraraTixBrowserPresenter? ?: return
        withContext(Dispatchers.Main) {
            updateBackButtonLambda(enabled, browserViewModel)
        }
    }
}
