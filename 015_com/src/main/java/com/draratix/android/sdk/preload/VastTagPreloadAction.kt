/*
 * Suspend action that brings a cached ad record's URL in line with the ad JSON's vast_tag_url,
 * then passes the ad JSON and the record to the JS preload controller.
 */
package com.draratix.android.sdk.preload

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class VastTagPreloadAction(
    private val adJson: String,
    private val controller: PreloadController
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val adJsonObj = JSONObject(adJson)
        val adId = adJsonObj.getString("id")
        val adRecord = controller.cacheController.getCachedAd(adId)
        val vastTagURL = adJsonObj.optString("vast_tag_url")
        // An absent or empty tag, or one equal to the stored URL, leaves the cached record
        // unchanged and skips the write.
        if (vastTagURL.isNotEmpty() && vastTagURL != adRecord.url) {
            adRecord.url = vastTagURL
            controller.cacheController.updateAdRecord(adId, adRecord)
        }
        controller.jsEngine.runScript(
            "HYPRPreloadController.cachedVastOfferWithDirective($adJsonObj, ${adRecord.toJsonString()})"
        )
    }
}
