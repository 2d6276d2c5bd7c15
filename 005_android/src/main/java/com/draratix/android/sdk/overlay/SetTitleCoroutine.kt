/*
 * Looks up the presenter through the wrapper's reference, returning if it is gone, and runs
 * CreateCalendarEventAction with `title` on the main thread.
 */
package com.draratix.android.sdk.overlay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SetTitleCoroutine(
    private val presenter: WeakBrowserOverlayView,
    private val title: String
) {
    suspend fun execute() {
        val browserViewModel = presenter.viewModelRef.get() as DraraTixBrowserPresenter? ?: return
        withContext(Dispatchers.Main) {
            CreateCalendarEventAction(browserViewModel, title).execute()
        }
    }
}
