/*
 * Builds a VastAd from a JSON object whose "Ad" member carries impressions, a Linear block,
 * viewable impressions and ad verifications, then offers grouped and filtered views of that data.
 * Parsing goes through parse in the companion, which reads each section on its own and falls back
 * to empty lists or default-constructed Linear and MediaFile when a section is missing. The
 * accessors below never read JSON again. Each one re-filters the parsed lists on every call, since
 * none of the getters stores a result. Within every grouped map, URLs keep the order they had in
 * the source arrays.
 */
package com.draratix.android.sdk.model.vast

import com.draratix.android.sdk.utility.JsonUtils
import org.json.JSONObject

/**
 * Only viewableImpressions is private; it is reached solely through getViewableImpressionsByType,
 * while the other three properties are visible within the module.
 */
internal class VastAd(
    val impressions: List<Impression>,
    val linear: Linear,
    private val viewableImpressions: List<ViewableImpression>,
    internal val adVerifications: List<AdVerification>,
) {
    companion object {
        /**
         * A null json throws at the !! and a missing "Ad" key makes getJSONObject throw, so a
         * broken payload surfaces as an exception; every other section is optional.
         */
        fun parse(json: JSONObject?): VastAd {
            val adJson = json!!.getJSONObject("Ad")

            val impressions = mutableListOf<Impression>()
            // Unlike the parsers below, each impression needs a "value" string, because getString
            // throws when it is absent; getJSONObject(i) also throws for any non-object element.
            adJson.optJSONArray("Impressions")?.let {
                for (i in 0 until it.length()) {
                    val impressionJson = it.getJSONObject(i)
                    impressions.add(
                        Impression(
                            url = impressionJson.getString("value")
                        )
                    )
                }
            }

            // Without a Linear object the ad gets Linear(), with zero duration and skip offset, an
            // empty MediaFile and empty lists, so isSkippable is false.
            val linear = (adJson.opt("Linear") as JSONObject?)?.let { linearJson ->
                val duration = linearJson.optLong("Duration")
                // The key is lowercase "skipoffset"; optLong yields 0 when it is missing, which
                // isSkippable reads as not skippable.
                val skipOffset = linearJson.optLong("skipoffset")
                val mediaFile =
                    (linearJson.opt("MediaFile") as JSONObject?)?.let { mediaFileJson ->
                        MediaFile(
                            url = mediaFileJson.optString("value"),
                            type = mediaFileJson.optString("type"),
                            width = mediaFileJson.optLong("width"),
                            height = mediaFileJson.optLong("height")
                        )
                    } ?: MediaFile()

                val trackings = mutableListOf<Tracking>()
                linearJson.optJSONArray("Trackings")?.let {
                    for (i in 0 until it.length()) {
                        val trackingJson = it.getJSONObject(i)
                        trackings.add(
                            Tracking(
                                url = trackingJson.optString("value"),
                                event = trackingJson.optString("event"),
                                offset = trackingJson.optLong("offset")
                            )
                        )
                    }
                }

                // Each click's "name" becomes its type, and clickThroughUrl and clickTrackingUrls
                // compare against that type exactly.
                val videoClicks = mutableListOf<VideoClick>()
                linearJson.optJSONArray("VideoClicks")?.let {
                    for (i in 0 until it.length()) {
                        val videoClickJson = it.getJSONObject(i)
                        videoClicks.add(
                            VideoClick(
                                url = videoClickJson.optString("value"),
                                type = videoClickJson.optString("name")
                            )
                        )
                    }
                }

                Linear(
                    duration = duration,
                    skipOffset = skipOffset,
                    mediaFile = mediaFile,
                    trackings = trackings,
                    videoClicks = videoClicks
                )
            } ?: Linear()

            // Each "name" becomes the grouping key in getViewableImpressionsByType; a missing name
            // becomes the empty-string key.
            val viewableImpressions = mutableListOf<ViewableImpression>()
            adJson.optJSONArray("ViewableImpression")?.let {
                for (i in 0 until it.length()) {
                    val impressionJson = it.getJSONObject(i)
                    viewableImpressions.add(
                        ViewableImpression(
                            type = impressionJson.optString("name"),
                            url = impressionJson.optString("value")
                        )
                    )
                }
            }

            val adVerifications = mutableListOf<AdVerification>()
            adJson.optJSONArray("AdVerifications")?.let {
                for (i in 0 until it.length()) {
                    val adVerificationJson = it.getJSONObject(i)
                    val vendor = adVerificationJson.optString("vendor")
                    val jsResources = mutableListOf<JavaScriptResource>()
                    // A missing browserOptional reads as false, and that alone keeps the resource
                    // from counting in getOmidVerifications.
                    adVerificationJson.optJSONArray("JavaScriptResources")?.let { resourcesArray ->
                        for (j in 0 until resourcesArray.length()) {
                            val resource = resourcesArray.getJSONObject(j)
                            jsResources.add(
                                JavaScriptResource(
                                    url = resource.optString("value"),
                                    apiFramework = resource.optString("apiFramework"),
                                    browserOptional = resource.optBoolean("browserOptional")
                                )
                            )
                        }
                    }
                    val trackings = mutableListOf<Tracking>()
                    adVerificationJson.optJSONArray("Trackings")?.let { trackingsArray ->
                        for (j in 0 until trackingsArray.length()) {
                            val trackingsJson = trackingsArray.getJSONObject(j)
                            trackings.add(
                                Tracking(
                                    url = trackingsJson.optString("value"),
                                    event = trackingsJson.optString("event"),
                                    offset = trackingsJson.optLong("offset")
                                )
                            )
                        }
                    }
                    // This stays null when the VerificationParameters object is absent; otherwise
                    // it is whatever JsonUtils.getStringOrNull returns for its "value" key.
                    val verificationParameters =
                        adVerificationJson
                            .optJSONObject("VerificationParameters")
                            ?.let { parametersJson ->
                                JsonUtils.getStringOrNull(parametersJson, "value")
                            }

                    adVerifications.add(
                        AdVerification(
                            vendor = vendor,
                            javascriptResources = jsResources,
                            trackings = trackings,
                            verificationParameters = verificationParameters
                        )
                    )
                }
            }

            val vastAd =
                VastAd(
                    impressions = impressions,
                    linear = linear,
                    viewableImpressions = viewableImpressions,
                    adVerifications = adVerifications
                )
            return vastAd
        }
    }

    /**
     * For example, two entries typed "a" with URLs u1 and u2, plus one typed "b", give a→[u1, u2]
     * and b→[u3]; HashMap key order is unspecified.
     */
    internal fun getViewableImpressionsByType(): Map<String, List<String>> {
        val viewableImpressionsByType = hashMapOf<String, List<String>>()
        viewableImpressions.forEach { viewableImpression ->
            viewableImpressionsByType[viewableImpression.type] =
                (viewableImpressionsByType[viewableImpression.type] ?: emptyList()) +
                viewableImpression.url
        }
        return viewableImpressionsByType
    }

    /**
     * An entry is kept if at least one resource has a non-empty URL, apiFramework exactly "omid"
     * (case-sensitive) and browserOptional true; kept entries stay in source order.
     */
    internal fun getOmidVerifications(): List<AdVerification> {
        val verifications = mutableListOf<AdVerification>()
        adVerifications.forEach { adVerification ->
            val containsValidJs = adVerification.javascriptResources.any { javaScriptResource ->
                javaScriptResource.url.isNotEmpty() &&
                javaScriptResource.apiFramework == "omid" &&
                javaScriptResource.browserOptional
            }
            if (containsValidJs) {
                verifications.add(adVerification)
            }
        }
        return verifications
    }

    /**
     * Returns one URL per parsed impression, in array order, including duplicates.
     */
    internal fun getImpressionUrls() = impressions.map { it.url }

    /**
     * With skipOffset 5000 and duration 30000 the ad is skippable; an offset of 0 or one equal to
     * the duration is not, and both values are compared without unit conversion.
     */
    internal val isSkippable: Boolean
        get() = linear.skipOffset != 0L && linear.skipOffset < linear.duration

    /**
     * Returns the first ClickThrough entry with a non-blank URL, or null when none exists.
     */
    internal val clickThroughUrl: String?
        get() = linear.videoClicks.find { it.type == "ClickThrough" && it.url.isNotBlank() }?.url

    /**
     * Keeps every matching ClickTracking URL in source order, so duplicates are fired twice.
     */
    internal val clickTrackingUrls: List<String>
        get() = linear.videoClicks.filter { it.type == "ClickTracking" && it.url.isNotBlank() }.map { it.url }

    // Keyed by the tracking offset in seconds.
    internal val progressTrackingUrls: Map<Long, List<String>>
        get() = buildMap {
            // Offsets are divided by 1000 with integer division, so offsets 1500 and 1900 both
            // land under key 1 as a two-URL list.
            linear.trackings.filter { it.event == "progress" && it.url.isNotBlank() }.forEach {
                put(it.offset / 1000, (get(it.offset / 1000) ?: emptyList())+it.url)
            }
        }

    internal val eventTrackingUrls: Map<String, List<String>>
        get() = buildMap {
            // Every non-progress event with a non-blank URL is grouped by its event name, and
            // trackings lacking an event share the "" key.
            linear.trackings.filterNot { it.event == "progress" || it.url.isBlank() }.forEach {
                put(it.event, (get(it.event) ?: emptyList())+it.url)
            }
        }
}
