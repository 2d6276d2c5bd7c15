/*
 * Passes the stored flag to the presenter's setPowerSaveMode, and does nothing when
 * presenterRef.get() returns null.
 */
package com.draratix.android.sdk.fullscreen

internal class FlagDispatchAltTask(
    private val dispatcher: FullscreenViewDispatcher,
    private val value: Boolean
) {
    suspend fun run() {
        dispatcher.presenterRef.get()?.setPowerSaveMode(value)
    }
}
