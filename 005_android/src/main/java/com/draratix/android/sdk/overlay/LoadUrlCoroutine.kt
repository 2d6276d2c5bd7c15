package com.draratix.android.sdk.overlay

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Suspends until the overlay's browser task for `url` resumes the continuation, or returns at once
 * if no overlay is reachable.
 */
class LoadUrlCoroutine(private val presenter: DraraTixBrowserPresenter, private val url: String) {
    /**
     * Does nothing when no activity is attached.
     */
    suspend fun execute() {
        val overlay = (presenter.activity as DraraTixBrowserActivity?)?.draraTixOverlay ?: return
        // If runBrowserTask returns COROUTINE_SUSPENDED, execution waits for it to resume `it`;
        // any other return value completes the call immediately.
        suspendCoroutineUninterceptedOrReturn<Any?> { overlay.runBrowserTask(url, it) }
    }
}
