package com.draratix.android.sdk.tracking

import com.draratix.android.sdk.analytics.EventController
import com.draratix.android.sdk.webtraffic.TrafficTimer
import kotlinx.coroutines.CoroutineScope

/**
 * A factory to create instances of [PageTimeTracker]
 *
 * @param eventController controller to manage event tracking
 * @param coroutineScope a coroutine scope to launch event tracking requests in
 */
internal class TrackerFactoryImpl(
    private val eventController: EventController,
    private val coroutineScope: CoroutineScope
) : PageTimeRecorder {
    /**
     * Creates a tracker for a url.
     *
     * @param urlToTrack the URL to send page tracking events for.
     */
    override fun createTracker(urlToTrack: String): PageTimeTracker {
        // Each tracker gets four new timers, so trackers never share elapsed time. Only the event
        // controller and the coroutine scope are shared between trackers made by this factory.
        return PageLoadTracker(
            urlToTrack = urlToTrack,
            loadingRecorder = TrafficTimer(),
            loadingInBackgroundRecorder = TrafficTimer(),
            onPageRecorder = TrafficTimer(),
            onPageBackgroundRecorder = TrafficTimer(),
            eventController = eventController,
            scope = coroutineScope
        )
    }
}
