/*
 * Keeps preloaded ad entries keyed by placement name and removes them on request, acting as the
 * listener a PreloadEntry calls when its hold timer times out. Its coroutine context is taken from
 * the injected scope, so its coroutines are cancelled along with that scope.
 */
package com.draratix.android.sdk.preload

import android.content.Context
import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.preload.PreloadEntry.PreloadSessionListener
import com.draratix.android.sdk.utility.DraraTixLog
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/**
 * Manages preloaded ads.
 */
internal class MraidController(
    private val applicationContext: Context,
    private val mraidWebViews: MutableMap<String, PreloadEntry> = mutableMapOf(),
    private val clientErrorController: ClientErrorController,
    private val scope: CoroutineScope,
    private val mraidWebViewFactory: PreloadSessionFactory = DefaultMraidWebViewFactory(),
) : CoroutineScope, PreloadSessionListener {
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Cancels the entry's hold timer before removing it, so a pending timeout does not call back
     * later for this placement; an unknown placement name changes nothing.
     */
    override fun removePreloadedAd(placementName: String, destroyWebView: Boolean) {
        DraraTixLog.d("removing preloaded MRAID ad from set for $placementName")

        // Remove hold timer job
        mraidWebViews[placementName]?.holdJob?.cancel()
        mraidWebViews[placementName]?.holdJob = null

        // The hold-timer timeout passes true, so the webview is destroyed as well as dropped from
        // the map.
        if (destroyWebView) {
            // Destroy webview
            mraidWebViews[placementName]?.draraTixWebView?.destroy()
        }
        mraidWebViews.remove(placementName)
    }
}
