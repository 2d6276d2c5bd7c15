/*
 * Passes the stored flag to setVisible on the presenter, and is skipped when presenterRef.get()
 * returns null.
 */
package com.draratix.android.sdk.fullscreen

internal class FlagDispatchRelayTask(
    private val dispatcher: FullscreenViewDispatcher,
    private val value: Boolean
) {
    suspend fun run() {
        dispatcher.presenterRef.get()?.setVisible(value)
    }
}
