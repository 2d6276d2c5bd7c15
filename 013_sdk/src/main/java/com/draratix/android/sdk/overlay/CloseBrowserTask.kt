package com.draratix.android.sdk.overlay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CloseBrowserTask(private val holder: PresenterScopeBridge, private val text: String) {
    suspend fun execute() {
        // Does nothing once the presenter has been collected.
        val presenter = holder.presenterRef.get() ?: return
        // DisplayErrorHandler runs on the main thread with the given text.
        withContext(Dispatchers.Main) {
            DisplayErrorHandler(presenter, text)(this)
        }
    }
}
