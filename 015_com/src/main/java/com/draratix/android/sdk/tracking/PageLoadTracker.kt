package com.draratix.android.sdk.tracking

import com.draratix.android.sdk.analytics.EventController
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.webtraffic.TrafficRecorder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * A [PageTimeTracker] implementation that tracks the following times:
 * - Page load time
 * - Page load time while app backgrounded
 * - Time on page
 * - Time on page while app backgrounded
 *
 * @param urlToTrack the URL for which the [loadingRecorder]'s [TrafficTimer]s track.
 * @param loadingRecorder A [TrafficRecorder] that will track how long loading takes.
 * @param loadingInBackgroundRecorder A [TrafficRecorder] that will track how long loading takes
 *        when the webview is in the background.
 * @param onPageRecorder A [TrafficRecorder] that will track how long the user has spent on the URL
 *        when the loading is in the foreground.
 * @param onPageBackgroundRecorder A [TrafficRecorder] that will track how long the user has spent on
 *        the URL when the loading is in the background.
 * @param eventController A controller to send the collected metrics to.
 * @param scope The [CoroutineScope] to launch the coroutines in.
 */
internal class PageLoadTracker(
    private val urlToTrack: String,
    private val loadingRecorder: TrafficRecorder,
    private val loadingInBackgroundRecorder: TrafficRecorder,
    private val onPageRecorder: TrafficRecorder,
    private val onPageBackgroundRecorder: TrafficRecorder,
    private val eventController: EventController,
    private val scope: CoroutineScope
) : PageTimeTracker, CoroutineScope by scope {

    /**
     * These flags limit onForegroundChanged to phases that are running, so a visibility change
     * never restarts a timer for a phase that was stopped or never started.
     */
    private var loadingStarted = false
    private var onPageStarted = false

    /**
     * "reason" starts as "loaded" so metrics sent before any stopLoading still carry a reason.
     * stopLoading overwrites it.
     */
    private var metrics = mutableMapOf<String, Any>("reason" to "loaded")

    /**
     * Start loading the webpage.
     *
     * @param inForeground True if the WebView is in the foreground, false if it is in the background.
     */
    override fun startLoading(inForeground: Boolean) {
        loadingStarted = true
        switchRecorders(inForeground, loadingRecorder, loadingInBackgroundRecorder)
    }

    /**
     * Stop loading the webpage.
     *
     * @param reason the reason loading stopped, set in our tracking metrics as "reason".
     */
    override fun stopLoading(reason: PageTimeTracker.PageTimeEvent) {
        // Only the first stop after a startLoading has any effect. Repeated stops keep the first
        // reason and leave the timers alone.
        if (loadingStarted) {
            loadingStarted = false
            // This writes the reason into the shared map. The times are read again on every send,
            // so this snapshot does not freeze them.
            collectMetrics()["reason"] = reason.value
            loadingInBackgroundRecorder.pause()
            loadingRecorder.pause()
        }
    }

    /**
     * Starts the onPage timer.
     *
     * @param inForeground whether the WebView is in the foreground or background.
     */
    override fun startOnPage(inForeground: Boolean) {
        onPageStarted = true
        switchRecorders(inForeground, onPageRecorder, onPageBackgroundRecorder)
    }

    /**
     * Stops the onPage timer.
     */
    override fun stopOnPage() {
        // Unlike stopLoading there is no guard here, so calling it when not started just pauses
        // already paused recorders.
        onPageStarted = false
        onPageRecorder.pause()
        onPageBackgroundRecorder.pause()
    }

    /**
     * Pause/resume timers based on app foreground state change.
     *
     * @param inForeground whether the WebView is in the foreground or background
     */
    override fun onForegroundChanged(inForeground: Boolean) {
        if (loadingStarted) {
            switchRecorders(inForeground, loadingRecorder, loadingInBackgroundRecorder)
        }
        if (onPageStarted) {
            switchRecorders(inForeground, onPageRecorder, onPageBackgroundRecorder)
        }
    }

    /**
     * Sends whatever load tracking metrics we have.
     */
    override fun sendMetrics() {
        // The map is built twice. The logged values and the sent values can differ, because
        // running timers keep counting until the coroutine executes.
        DraraTixLog.d(JSONObject(collectMetrics()).toString())
        // The send is fire-and-forget in the given scope. If that scope is cancelled, the event is
        // never sent.
        launch {
            eventController.sendEvent(
                urlToTrack,
                JSONObject(collectMetrics())
            )
        }
    }

    /**
     * Figures out which time recorder each event for this view gets assigned to.
     *
     * @param inForeground true if the [TrafficRecorder]s are supposed to be tracking when the app
     *        is in the foreground, false if they are supposed to be tracking while the app is in
     *        the background
     * @param foregroundTimeRecorder A [TrafficRecorder] to track events while the WebView is in the
     *        foreground.
     * @param backgroundTimeRecorder A [TrafficRecorder] to track events while the WebView is in the
     *        background.
     */
    private fun switchRecorders(
        inForeground: Boolean,
        foregroundTimeRecorder: TrafficRecorder,
        backgroundTimeRecorder: TrafficRecorder
    ) {
        if (inForeground) {
            foregroundTimeRecorder.resume()
            backgroundTimeRecorder.pause()
        } else {
            foregroundTimeRecorder.pause()
            backgroundTimeRecorder.resume()
        }
    }

    /**
     * Collects various metrics from this [PageTimeTracker] instance.
     *
     * @return a map of metrics from this [PageTimeTracker]
     */
    private fun collectMetrics(): MutableMap<String, Any> {
        // elapsedTime is divided by 1000.0 to give fractional values; for example, 1500 becomes
        // 1.5.
        metrics["page_load_time"] = mapOf(
                "foreground" to (loadingRecorder.elapsedTime() / 1000.0),
                "background" to (loadingInBackgroundRecorder.elapsedTime() / 1000.0)
        )
        metrics["time_on_page"] = mapOf(
                "foreground" to (onPageRecorder.elapsedTime() / 1000.0),
                "background" to (onPageBackgroundRecorder.elapsedTime() / 1000.0)
        )
        // The same mutable map is returned on every call, so anything a caller writes into it
        // stays for later sends.
        return metrics
    }
}
