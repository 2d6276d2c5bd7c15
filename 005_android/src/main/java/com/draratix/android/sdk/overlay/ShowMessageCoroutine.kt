/*
 * Looks up the presenter from the wrapper's reference, returning if it is gone, and runs
 * DisplayErrorAction with `message` on the main thread.
 */
package com.draratix.android.sdk.overlay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ShowMessageCoroutine(
    private val presenter: WeakBrowserOverlayView,
    private val message: String
) {
    suspend fun execute() {
        val browserViewModel = presenter.viewModelRef.get() as DraraTixBrowserPresenter? ?: return
        withContext(Dispatchers.Main) {
            DisplayErrorAction(browserViewModel, message).execute()
        }
    }
}
