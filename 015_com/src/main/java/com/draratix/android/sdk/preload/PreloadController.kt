/*
 * Receives preload requests that the JS engine sends through a registered JavaScript interface,
 * and runs most of them as coroutines on the injected scope. MRAID offers are parsed and kept in
 * one cache webview per placement, held in the MRAID controller's map; a webview already holding a
 * different offer is cleared first. VAST offers are read from the preload manager, updated from a
 * JSON state string and stored back, and images are handed to the image cache manager. Most
 * handlers return at once without a result, but resetVastCache blocks its caller to return a
 * Boolean. Width and height default to the screen size converted to dp.
 */
package com.draratix.android.sdk.preload

import android.content.Context
import android.util.DisplayMetrics
import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.api.data.Ad
import com.draratix.android.sdk.api.data.MraidAd
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.utility.DisplayUtils
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.ImageCacheManager
import com.draratix.android.sdk.utility.OperationResult
import com.draratix.android.sdk.utility.optStringOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/**
 * Handles preload requests from the DraraTix JS engine for VAST offers, MRAID offers and images.
 */
internal class PreloadController(
        val jsEngine: JsEngine,
        val clientErrorController: ClientErrorController,
        val cacheController: PreloadManager,
        val mraidController: MraidController,
        val imageCacheManager: ImageCacheManager,
        applicationContext: Context,
        displayMetrics: DisplayMetrics = applicationContext.resources.displayMetrics,
        val width: Int = DisplayUtils.pixelsToDp(displayMetrics.widthPixels, applicationContext),
        val height: Int = DisplayUtils.pixelsToDp(displayMetrics.heightPixels, applicationContext),
        coroutineScope: CoroutineScope
) : CoroutineScope by coroutineScope {

    init {
        // Registration happens during construction, so the JS engine can reach the annotated
        // handlers below as soon as the object exists.
        jsEngine.addJavascriptInterface(this, "HYPRCacheListener")
    }

    /**
     * A function called from the JS Engine to request an offer be preloaded.
     */
    @RetainMethodSignature
    fun onMraidOfferToPreload(adJSONString: String, placementName: String, preloadTime: Long, catalogFrameParams: String) {
        // The JS call returns immediately; parsing and webview work run later on the delegated
        // scope, and any non-success parse result is dropped by the empty else branch.
        launch {
            when (val offer = Ad.AdParser.parse(adJSONString, true, clientErrorController)) {
                is OperationResult.Success -> {
                    // The cast requires the parsed ad to be an MraidAd; any other subtype throws
                    // inside the coroutine.
                    val mraidAd = offer.value as MraidAd

                    val existingWebView = mraidController.preloadedWebViews[placementName]
                    if (existingWebView != null) {
                        // Two offers count as the same when their reward tokens are equal.
                        if (existingWebView.preloadedAd?.ad?.rewardToken == mraidAd.ad.rewardToken) {
                            // the same offer is already preloaded, only restart its timeout
                            existingWebView.preloadedAd?.let {
                                // The timeout is scaled by 1000, so a webviewTimeout of 30
                                // restarts the timer with 30000.
                                existingWebView.startOrResetTimer(it.ad.webviewTimeout * 1000)
                            }
                            return@launch
                        } else {
                            // Clearing the old webview first keeps at most one preloaded webview
                            // per placement.
                            mraidController.clearPreloadedMraid(placementName, true)
                        }
                    }

                    val preloadWebView = mraidController.webViewFactory.createCacheWebview(
                            mraidController.applicationContext,
                            placementName,
                            preloadTime,
                            mraidController,
                            mraidController.coroutineScope
                    )
                    // The webview is stored before preloading starts, so a later request for this
                    // placement finds it and can compare reward tokens.
                    mraidController.preloadedWebViews[placementName] = preloadWebView

                    // cache the ad, set the preload timeout and post the preload request
                    preloadWebView.preloadMraidOffer(mraidAd, catalogFrameParams)
                }
                else -> {}
            }
        }
    }

    /**
     * Request handler for JS communication.
     */
    @Suppress("UNUSED_PARAMETER")
    @RetainMethodSignature
    fun preloadUIImage(url: String, bodyWidth: Int, bodyHeight: Int, privacyWidth: Float?, privacyHeight: Boolean?, widthPixel: Int?, heightPixel: Int?) {
        // Only the URL is used; the size and pixel arguments exist to match the JS call signature.
        launch {
            imageCacheManager.preloadImage(url)
        }
    }

    /**
     * Request handler for JS communication.
     */
    @Suppress("UNUSED_PARAMETER")
    @RetainMethodSignature
    fun preloadPortraitImage(portraitUrl: String, width: Int, height: Int, isAd: Boolean?) {
        // As with UI images, only the URL is passed on and the size arguments are ignored.
        launch {
            imageCacheManager.preloadImage(portraitUrl)
        }
    }

    /**
     * Request handler for JS communication.
     */
    @RetainMethodSignature
    fun removeVastOffer(adId: String) {
        launch {
            // Removal runs asynchronously, so the JS side cannot tell when the entry is gone.
            cacheController.removePreloadedAd(adId)
        }
    }

    /**
     * Request handler for JS communication.
     */
    @RetainMethodSignature
    fun retrieveVastOffer(adToPreload: String) {
        // The action object itself is the coroutine block, given the raw offer string and this
        // controller.
        launch(block = VastTagPreloadAction(adToPreload, this))
    }

    /**
     * Request handler for JS communication.
     */
    @RetainMethodSignature
    fun commitVastOffer(adState: String, adId: String) {
        DraraTixLog.d("commitVastOffer offerState=$adState adId=$adId")
        launch {
            val vastPreloadEntry = cacheController.getPreloadedAd(adId)
            // A malformed state string makes JSONObject throw, which ends this coroutine before
            // anything is saved.
            val offerStateJson = JSONObject(adState)

            // populate our preloadEntry ad with the values from the offerStateJson
            vastPreloadEntry.adId = offerStateJson.getString("identifier")
            vastPreloadEntry.url = offerStateJson.optStringOrNull("url")
            vastPreloadEntry.lastParseDate = offerStateJson.optStringOrNull("last_parse_date")
            // getString and getInt throw when a key is missing, while the optStringOrNull fields
            // just become null.
            vastPreloadEntry.tagParseFailures = offerStateJson.getInt("tag_parse_failures")
            vastPreloadEntry.tagDownloadFailures = offerStateJson.getInt("tag_download_failures")
            vastPreloadEntry.vastJsonString = offerStateJson.optStringOrNull("vastJSONString")
            vastPreloadEntry.mediaAssetUrl = offerStateJson.optStringOrNull("mediaAssetURL")

            // update the cache manager state

            val cacheManagerState = vastPreloadEntry.cacheManager.getStateFor(vastPreloadEntry.adId)

            // if the cache manager holds stats for this ad, update them
            if (cacheManagerState != null) {
                // When mediaAssetURL is absent, the cache manager keeps its earlier asset URL.
                val mediaAssetUrl = offerStateJson.optStringOrNull("mediaAssetURL")
                if (mediaAssetUrl != null) {
                    cacheManagerState.assetUrl = mediaAssetUrl
                }
                // A missing media_download_failures key resets the count to 0 rather than keeping
                // the old value.
                cacheManagerState.downloadFailures = offerStateJson.optInt("media_download_failures", 0)
            }

            // The entry is saved under the adId argument, even if the JSON identifier assigned
            // above differs.
            cacheController.putPreloadedAd(adId, vastPreloadEntry)

            // update the stored stats of the media asset if one is available
            vastPreloadEntry.mediaAssetUrl?.let { mediaAssetURL ->
                val cacheStats = cacheController.loadPreloadedAd(mediaAssetURL)
                // The state string is parsed a second time here; optInt without a default also
                // yields 0 when the key is missing.
                val offerJson = JSONObject(adState)
                cacheStats.downloadFailures = offerJson.optInt("media_download_failures")
                val mediaAssetUrl = offerJson.optStringOrNull("mediaAssetURL")
                if (mediaAssetUrl != null) {
                    cacheStats.assetUrl = mediaAssetUrl
                }
                // These stats are keyed by the media asset URL, not by the ad id.
                cacheController.savePreloadedAd(mediaAssetURL, cacheStats)
            }
        }
    }

    /**
     * Request handler for JS communication.
     */
    @RetainMethodSignature
    fun cacheVastAssetForOffer(adId: String, assetURL: String, cancelExistingDownloads: Boolean) {
        DraraTixLog.d("cacheVastAssetForOffer adId=$adId cancelExistingDownloads=$cancelExistingDownloads")
        launch {
            if (cancelExistingDownloads) {
                // When asked to cancel, preload(adId) is awaited before the new asset file is
                // saved, so the two steps never overlap.
                cacheController.preload(adId)
            }
            cacheController.savePreloadedAdFile(assetURL, adId)
        }
    }

    /**
     * Request handler for JS communication.
     */
    @RetainMethodSignature
    fun resetVastCache() : Boolean {
        DraraTixLog.d("resetVastCache")
        // runBlocking holds the calling thread until the IO work finishes, because the JS caller
        // needs the Boolean as a direct return value.
        return runBlocking(Dispatchers.IO) {
            cacheController.hasPreloadedAds()
        }
    }

    @RetainMethodSignature
    fun clearPreloadedMraid(placementName: String) {
        // Unlike most handlers, this runs synchronously on the calling thread without launching a
        // coroutine.
        mraidController.clearPreloadedMraid(placementName, true)
    }
}
