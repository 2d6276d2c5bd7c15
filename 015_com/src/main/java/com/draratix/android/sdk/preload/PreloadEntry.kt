package com.draratix.android.sdk.preload

import android.content.Context
import com.draratix.android.sdk.api.data.PreloadedAd
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.webview.AdWebView
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Contains the data for an individual preload session.
 *
 * @param applicationContext Application context.
 * @param placementName The placement name this ad is preloaded for.
 * @param loadTimeMillis The load time in milliseconds.
 * @param preloadedWebViewListener Listener notified when the preloaded ad should be removed.
 * @param draraTixWebView The webview that preloaded the ad
 * @param scope [CoroutineScope] for managing coroutines.
 */
internal class PreloadEntry(
    applicationContext: Context,
    val placementName: String,
    val loadTimeMillis: Long,
    val preloadedWebViewListener: PreloadSessionListener,
    val draraTixWebView: AdWebView,
    private val scope: CoroutineScope,
) : CoroutineScope {
    /**
     * The hold timer runs in the passed scope and is cancelled along with it.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    // The preloaded ad response for this webview
    var adResponse: PreloadedAd? = null
    // Job of the running hold timer
    var holdJob: Job? = null
    // Set once the page reports that it is ready
    var isPageReady: Boolean = false
    // Time at which the hold timer expires, -1 if it was never started
    var expiryTimeMillis: Long = -1L

    /**
     * Starts the hold timer, cancelling any running one. When it fires, the preloaded ad is removed.
     */
    internal fun startHoldTimer(holdTimeMillis: Long) {
        // One timer per entry: restarting replaces the old job and its expiry.
        holdJob?.cancel()
        // E.g. started at 1,000,000 ms with a 30,000 ms hold, expiry is 1,030,000.
        expiryTimeMillis = System.currentTimeMillis() + holdTimeMillis
        holdJob = launch {
            DraraTixLog.d("Starting Mraid Page Hold Timer for $holdTimeMillis")
            // Cancelling holdJob during this delay skips the removal below; a zero or negative
            // hold does not wait.
            delay(holdTimeMillis)
            DraraTixLog.d("Mraid Page Hold Timer timeout.")
            // Passing true makes expiry destroy the webview as well as drop the entry.
            preloadedWebViewListener.removePreloadedAd(placementName, true)
        }
    }

    /**
     * Preload session listeners.
     */
    interface PreloadSessionListener {
        /**
         * Removes a preloaded ad from the set
         *
         * @param placementName the placement name the session was preloaded for
         * @param destroyWebView If the placement's webview should be destroyed
         */
        fun removePreloadedAd(placementName: String, destroyWebView: Boolean)
    }
}
