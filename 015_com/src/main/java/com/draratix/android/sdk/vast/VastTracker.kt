package com.draratix.android.sdk.vast

import com.draratix.android.sdk.model.vast.VastAd
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.tracking.TrackingDelegate
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.UrlValidator

/**
 * Sends the tracking requests of a VAST ad.
 *
 * @property hyprVastAd The VAST ad model with tracking data.
 * @property networkController The @see [NetworkController] used to send the tracking requests.
 */
internal class VastTracker(
    hyprVastAd: VastAd,
    private val networkController: NetworkController
) : TrackingDelegate {

    private val offsetTrackers = hyprVastAd.progressTrackingUrls
    private val impressionUrls = hyprVastAd.impressionUrls
    private val eventTrackers = hyprVastAd.eventTrackingUrls
    private val clickTrackingUrls = hyprVastAd.clickTrackingUrls
    private val viewableTrackers = hyprVastAd.viewableImpressionsByType

    /**
     * Only an exact key match sends anything. An offset that is not a key in the progress map
     * sends nothing and returns Unit.
     */
    override suspend fun trackOffset(offset: Long) = offsetTrackers[offset]?.let { trackUrls(it) } ?: Unit
    override suspend fun onStart() = eventTrackers["start"]?.let { trackUrls(it) } ?: Unit
    override suspend fun onFirstQuartile() = eventTrackers["firstQuartile"]?.let { trackUrls(it) } ?: Unit
    override suspend fun onMidpoint() = eventTrackers["midpoint"]?.let { trackUrls(it) } ?: Unit
    override suspend fun onThirdQuartile() = eventTrackers["thirdQuartile"]?.let { trackUrls(it) } ?: Unit
    override suspend fun onComplete() = eventTrackers["complete"]?.let { trackUrls(it) } ?: Unit
    /**
     * Pause and resume send no tracking requests.
     */
    override suspend fun onPause() { }
    override suspend fun onResume() { }

    /**
     * Every impression URL is sent, in list order. An empty list sends nothing.
     */
    override suspend fun onImpression() = trackUrls(impressionUrls)
    override suspend fun onClick() = trackUrls(clickTrackingUrls)
    /**
     * The VAST ad model holds no error URLs, so an error sends no tracking request.
     */
    override suspend fun onError() { }
    override suspend fun onCreativeView() = eventTrackers["creativeView"]?.let { trackUrls(it) } ?: Unit
    /**
     * Both the close and closeLinear trackers fire, close first. Either key may be absent and is
     * then skipped.
     */
    override suspend fun onClose() {
        eventTrackers["close"]?.let { trackUrls(it) }
        eventTrackers["closeLinear"]?.let { trackUrls(it) }
    }
    override suspend fun onSkip() = eventTrackers["skip"]?.let { trackUrls(it) } ?: Unit

    /**
     * Map keys are case-sensitive, so only "Viewable" and "NotViewable" match.
     */
    override suspend fun onViewable() = viewableTrackers["Viewable"]?.let { trackUrls(it) } ?: Unit
    override suspend fun onNotViewable() = viewableTrackers["NotViewable"]?.let { trackUrls(it) } ?: Unit

    /**
     * Sends tracking to each of the trackers in [urls]
     */
    private suspend fun trackUrls(urls: List<String>) {
        // Requests go out one after another, each awaited before the next. A failed result is only
        // logged, so the remaining URLs are still sent.
        for (url in urls) {
            sendTracking(url)
        }
    }

    /**
     * Sends a GET request to [url] if it is a valid URL and logs an error if the request fails.
     *
     * @param url URL to be triggered.
     */
    private suspend fun sendTracking(url: String) {
        // Invalid URLs are dropped without a request or a log entry.
        if (!UrlValidator.isValid(url)) {
            return
        }
        DraraTixLog.d("Sending tracking to $url")
        val result = networkController.sendGetRequest(url)
        if (!result.isSuccessful) {
            DraraTixLog.e("Error sending vast tracking for url $url")
        }
    }
}
