/*
 * Fetches the presenter from the bridge and, when non-null, invokes PresentationResumer with it on
 * the main dispatcher.
 */
package com.draratix.android.sdk.overlay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RefreshBrowserTask(private val holder: PresenterScopeBridge) {
    suspend fun execute() {
        val presenter = holder.presenterRef.get() ?: return
        withContext(Dispatchers.Main) {
            PresentationResumer(presenter)(this)
        }
    }
}
