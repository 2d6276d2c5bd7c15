/*
 * Resolves the presenter from the wrapper's reference, returning quietly if it is gone, and runs
 * ShareSheetLambda with `progress` on the main dispatcher.
 */
package com.draratix.android.sdk.overlay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SetProgressCoroutine(
    private val presenter: WeakBrowserOverlayView,
    private val progress: String
) {
    suspend fun execute() {
        val browserViewModel = presenter.viewModelRef.get() as DraraTixBrowserPresenter? ?: return
        withContext(Dispatchers.Main) {
            ShareSheetLambda(browserViewModel, progress)()
        }
    }
}
