/*
 * Works only while the bridge's presenter reference still yields a presenter; when it returns
 * null, execute returns at once without switching dispatchers.
 */
package com.draratix.android.sdk.overlay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoadBrowserUrlTask(private val holder: PresenterScopeBridge, private val identifier: String) {
    suspend fun execute() {
        val presenter = holder.presenterRef.get() ?: return
        // CalendarEventCreator runs on the main thread with the identifier.
        withContext(Dispatchers.Main) {
            CalendarEventCreator(presenter, identifier)(this)
        }
    }
}
