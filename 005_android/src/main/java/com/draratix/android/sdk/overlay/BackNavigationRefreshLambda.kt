/*
 * Looks up the presenter through the holder's weak reference and, if it still exists, refreshes
 * back navigation on the main thread.
 */
package com.draratix.android.sdk.overlay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun backNavigationRefreshLambda(presenterHolder: WeakBrowserOverlayView) {
    presenterHolder.presenterReference.get()?.let { presenter ->
        withContext(Dispatchers.Main) {
            presenter.refreshBackNavigation()
        }
    }
}
