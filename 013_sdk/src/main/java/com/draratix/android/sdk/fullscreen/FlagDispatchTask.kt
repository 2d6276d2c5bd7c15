/*
 * Passes the stored flag to setPresented on the presenter; when presenterRef.get() returns null,
 * run does nothing.
 */
package com.draratix.android.sdk.fullscreen

internal class FlagDispatchTask(
    private val dispatcher: FullscreenViewDispatcher,
    private val value: Boolean
) {
    suspend fun run() {
        dispatcher.presenterRef.get()?.setPresented(value)
    }
}
