/*
 * A mutable record of one cached offer: its URL and asset key, the state of VAST tag parsing,
 * download and parse failure counts, video skip offset, duration, click-through and tracking, tag
 * URIs, and reporting and relay flags. fromJson and toJson map these fields to the public keys
 * below. The tracking data is stored as a nested value that VastVideoTracking reads and writes.
 * assetKeys is neither written by toJson nor read by fromJson, so it starts empty after each load.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"NullableProblems", "FieldCanBeLocal", "unused"})
public class OfferCacheEntity {
    // These keys are public, so other code can read or build the same stored JSON without an
    // entity.
    public static final String FIELD_URL = "URL";
    public static final String FIELD_PARSED = "Parsed";
    public static final String FIELD_ASSET_KEY = "Asset_Key";
    public static final String FIELD_TRACKING_PIXEL = "TrackingPixel";
    public static final String FIELD_LAST_PARSE_DATE = "LastParseDate";
    public static final String FIELD_TAG_DOWNLOAD_FAILURES = "TagDownloadFailures";
    public static final String FIELD_TAG_PARSE_FAILURES = "TagParseFailures";
    public static final String FIELD_TAG_SKIP_OFFSET = "TagSkipOffset";
    public static final String FIELD_VIDEO_DURATION = "VastVideoDuration";
    public static final String FIELD_VAST_VIDEO_CLICK_THROUGH = "VastVideoClickThrough";
    public static final String FIELD_VAST_TAG_URIS = "Vast_Tag_URI";
    public static final String FIELD_VAST_XML_TAG = "VastXmlTag";
    public static final String FIELD_REPORT_CACHED_ASSETS = "report_cached_assets";
    public static final String FIELD_RELAY_VAST_TAG_FOR_OFFERS_AVAILABLE = "relay_vast_tag_for_offers_available";
    public static final String FIELD_RELAY_VAST_TAG_FOR_CATALOG_FRAME = "relay_vast_tag_for_catalog_frame";

    public String url;
    public boolean parsed = false;
    public String assetKey;
    public VastVideoTracking vastVideoTracking;
    public String lastParseDate;
    public int tagDownloadFailures = 0;
    public int tagParseFailures = 0;
    public int skipOffset = 0;
    public int videoDuration;
    public String clickThroughUrl;
    // A list and not a set, so tag URI order is kept and duplicates remain, unlike the preload ids
    // in AssetCacheEntity.
    public List<String> vastTagURIs = new ArrayList<>();
    public String vastXmlTag;
    public boolean reportCachedAssets;
    public boolean relayForOffersAvailable;
    public boolean relayForCatalogFrame;
    // This set stays in memory only. No JSON key carries it.
    public HashSet<String> assetKeys = new HashSet<>();

    public static OfferCacheEntity fromJson(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        OfferCacheEntity offer = new OfferCacheEntity();
        offer.url = Utils.optString(jsonObject, FIELD_URL);
        offer.parsed = jsonObject.optBoolean(FIELD_PARSED);
        offer.assetKey = Utils.optString(jsonObject, FIELD_ASSET_KEY);
        // The tracking value is read as a string and handed to VastVideoTracking.fromJson. toJson
        // writes whatever VastVideoTracking.toJson returns under the same key, so the two must
        // agree on its form.
        offer.vastVideoTracking = VastVideoTracking.fromJson(Utils.optString(jsonObject, FIELD_TRACKING_PIXEL));
        offer.lastParseDate = Utils.optString(jsonObject, FIELD_LAST_PARSE_DATE);
        // optInt gives 0 for an absent or non-numeric value and coerces numeric strings, so "3"
        // reads as 3. The same holds for the other counters.
        offer.tagDownloadFailures = jsonObject.optInt(FIELD_TAG_DOWNLOAD_FAILURES);
        offer.tagParseFailures = jsonObject.optInt(FIELD_TAG_PARSE_FAILURES);
        offer.skipOffset = jsonObject.optInt(FIELD_TAG_SKIP_OFFSET);
        offer.videoDuration = jsonObject.optInt(FIELD_VIDEO_DURATION);
        offer.clickThroughUrl = Utils.optString(jsonObject, FIELD_VAST_VIDEO_CLICK_THROUGH);

        JSONArray jsonArray = jsonObject.optJSONArray(FIELD_VAST_TAG_URIS);
        // A new list is built in every case, so a missing key gives an empty list rather than
        // null.
        List<String> vastTagURIs = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                vastTagURIs.add(jsonArray.getString(i));
            }
        }

        offer.vastTagURIs = vastTagURIs;
        offer.vastXmlTag = Utils.optString(jsonObject, FIELD_VAST_XML_TAG);
        offer.reportCachedAssets = jsonObject.optBoolean(FIELD_REPORT_CACHED_ASSETS);
        offer.relayForOffersAvailable = jsonObject.optBoolean(FIELD_RELAY_VAST_TAG_FOR_OFFERS_AVAILABLE);
        offer.relayForCatalogFrame = jsonObject.optBoolean(FIELD_RELAY_VAST_TAG_FOR_CATALOG_FRAME);

        return offer;
    }

    public static JSONObject toJson(OfferCacheEntity offer) throws JSONException {
        JSONObject jsonObject =  new JSONObject();

        jsonObject.put(FIELD_URL, offer.url);
        jsonObject.put(FIELD_PARSED, offer.parsed);
        jsonObject.put(FIELD_ASSET_KEY, offer.assetKey);
        // The tracking is nested as the value VastVideoTracking.toJson returns, which is what the
        // fromJson side reads back as a string.
        jsonObject.put(FIELD_TRACKING_PIXEL, VastVideoTracking.toJson(offer.vastVideoTracking));
        jsonObject.put(FIELD_LAST_PARSE_DATE, offer.lastParseDate);
        jsonObject.put(FIELD_TAG_DOWNLOAD_FAILURES, offer.tagDownloadFailures);
        jsonObject.put(FIELD_TAG_PARSE_FAILURES, offer.tagParseFailures);
        jsonObject.put(FIELD_TAG_SKIP_OFFSET, offer.skipOffset);
        jsonObject.put(FIELD_VIDEO_DURATION, offer.videoDuration);
        jsonObject.put(FIELD_VAST_VIDEO_CLICK_THROUGH, offer.clickThroughUrl);
        // wrap turns the list into a JSONArray in the same order, the form that fromJson reads
        // back with optJSONArray.
        jsonObject.put(FIELD_VAST_TAG_URIS, JSONObject.wrap(offer.vastTagURIs));
        jsonObject.put(FIELD_VAST_XML_TAG, offer.vastXmlTag);
        jsonObject.put(FIELD_REPORT_CACHED_ASSETS, offer.reportCachedAssets);
        jsonObject.put(FIELD_RELAY_VAST_TAG_FOR_OFFERS_AVAILABLE, offer.relayForOffersAvailable);
        jsonObject.put(FIELD_RELAY_VAST_TAG_FOR_CATALOG_FRAME, offer.relayForCatalogFrame);

        return jsonObject;
    }
}
