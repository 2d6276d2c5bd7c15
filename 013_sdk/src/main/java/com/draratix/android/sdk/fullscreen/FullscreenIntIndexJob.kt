/*
 * Sends the index through the presenter's dispatch without switching threads, only when the
 * presenter is FullscreenCallbacks.
 */
package com.draratix.android.sdk.fullscreen

private class FullscreenIntIndexJob(
    private val owner: FullscreenViewDispatcher,
    private val index: Int
) {
    suspend fun execute() {
        val presenter = owner.presenterRef.get()
        if (presenter is FullscreenCallbacks) {
            presenter.dispatch(index)
        }
    }
}
