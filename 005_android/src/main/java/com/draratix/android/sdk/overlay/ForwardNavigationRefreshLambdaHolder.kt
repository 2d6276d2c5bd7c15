/*
 * Looks up the presenter through the holder's weak reference and, if it is still alive, refreshes
 * forward navigation on the main thread.
 */
package com.draratix.android.sdk.overlay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun forwardNavigationRefreshHolderLambda(presenterHolder: WeakBrowserOverlayView) {
    presenterHolder.presenterReference.get()?.let { presenter ->
        withContext(Dispatchers.Main) {
            presenter.refreshForwardNavigation()
        }
    }
}
