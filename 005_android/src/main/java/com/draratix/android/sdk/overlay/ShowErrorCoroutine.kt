/*
 * Resolves the presenter through the wrapper's reference, returning if it is gone, and runs
 * BannerDisplayLambda with `error` on the main dispatcher.
 */
package com.draratix.android.sdk.overlay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ShowErrorCoroutine(
    private val presenter: WeakBrowserOverlayView,
    private val error: String
) {
    suspend fun execute() {
        val browserViewModelRef = presenter.viewModelRef.get() as DraraTixBrowserPresenter? ?: return
        withContext(Dispatchers.Main) {
            BannerDisplayLambda(browserViewModelRef, error).execute()
        }
    }
}
