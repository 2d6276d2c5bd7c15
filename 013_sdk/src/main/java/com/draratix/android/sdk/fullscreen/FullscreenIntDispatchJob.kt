/*
 * Passes the int to the owner's presenter via dispatch, on the caller's thread, when it is
 * FullscreenCallbacks.
 */
package com.draratix.android.sdk.fullscreen

private class FullscreenIntDispatchJob(
    private val owner: FullscreenViewDispatcher,
    private val value: Int
) {
    suspend fun execute() {
        val presenter = owner.presenterRef.get()
        if (presenter is FullscreenCallbacks) {
            presenter.dispatch(value)
        }
    }
}
