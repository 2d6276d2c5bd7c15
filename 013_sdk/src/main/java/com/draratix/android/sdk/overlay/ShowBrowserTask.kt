/*
 * Does nothing when the bridge's presenter reference yields null; otherwise execute suspends until
 * the main-dispatcher block using that presenter completes.
 */
package com.draratix.android.sdk.overlay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ShowBrowserTask(private val holder: PresenterScopeBridge) {
    suspend fun execute() {
        val presenter = holder.presenterRef.get() ?: return
        // ImageCaptureStarter runs on the main thread.
        withContext(Dispatchers.Main) {
            ImageCaptureStarter(presenter)(this)
        }
    }
}
