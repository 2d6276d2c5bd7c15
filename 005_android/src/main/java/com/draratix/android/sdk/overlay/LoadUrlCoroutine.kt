package com.draratix.android.sdk.overlay

class LoadUrlCoroutine(private val presenter: DraraTixBrowserPresenter, private val url: String) {
    /**
     * Does nothing when no activity is attached or it has no browserState.
     */
    suspend fun execute() {
        (presenter.activity as DraraTixBrowserActivity?)?.browserState?.runBrowserTask(url)
    }
}
