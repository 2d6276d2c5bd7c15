package com.draratix.android.sdk.overlay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SetBrowserTitleTask(private val holder: PresenterScopeBridge, private val title: String) {
    suspend fun execute() {
        // Does nothing once the presenter has been collected.
        val presenter = holder.presenterRef.get() ?: return
        // ExternalUrlOpener runs on the main thread with the given title.
        withContext(Dispatchers.Main) {
            ExternalUrlOpener(presenter, title)(this)
        }
    }
}
