/*
 * Calls onReady on the presenter, but only if presenterRef.get() returns one.
 */
package com.draratix.android.sdk.fullscreen

internal class NoArgDispatchTask(
    private val dispatcher: FullscreenViewDispatcher
) {
    suspend fun run() {
        dispatcher.presenterRef.get()?.onReady()
    }
}
