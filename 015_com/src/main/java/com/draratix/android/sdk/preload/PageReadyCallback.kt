/*
 * Works as a no-argument callback that logs and sets isPageReady on its PreloadEntry; calling it
 * again only sets the flag again.
 */
package com.draratix.android.sdk.preload

import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Marks the preloaded webview's page as ready.
 */
internal class PageReadyCallback(
    private val preloadedWebView: PreloadEntry
) : () -> Unit {

    override fun invoke() {
        DraraTixLog.d("pageReady called for Preloaded Mraid ${preloadedWebView.placementName}")
        preloadedWebView.isPageReady = true
    }
}
