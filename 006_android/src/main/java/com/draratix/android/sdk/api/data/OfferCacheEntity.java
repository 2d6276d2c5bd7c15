/*
 * Holds one cached offer's VAST state and converts it to and from a JSON object whose keys are the
 * FIELD_ constants. fromJson builds an entity through the setters and toJson reads it back through
 * the getters, so a new field must be added to both methods and to the constants to survive a
 * round trip. Between the two, callers change the entity in place: the failure counters grow
 * through the increment methods, and tag URIs and asset keys are appended. The asset key set lives
 * only in memory; neither JSON method touches it.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferCacheEntity {

    /**
     * Changing any of these strings changes the stored format: an entry saved under the old key
     * reads back with that field at its default, such as 0 or false.
     */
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
    /**
     * These three keys are the same strings OfferToPreload reads, so the flags keep their names
     * from the preload payload into the cache entry.
     */
    public static final String FIELD_REPORT_CACHED_ASSETS = "report_cached_assets";
    public static final String FIELD_RELAY_VAST_TAG_FOR_OFFERS_AVAILABLE = "relay_vast_tag_for_offers_available";
    public static final String FIELD_RELAY_VAST_TAG_FOR_CATALOG_FRAME = "relay_vast_tag_for_catalog_frame";

    private String url;
    private boolean parsed = false;
    private String lastParseDate;
    private int tagDownloadFailures = 0;
    private int tagParseFailures = 0;
    private VastVideoTracking vastVideoTracking;
    private String assetKey;
    private int skipOffset = 0;
    private int videoDuration;
    private String clickThroughUrl;
    /**
     * Starts empty rather than null so addVastTagURI works on a new entity; setVastTagUris swaps
     * in the caller's list object, so later additions go into that list.
     */
    private List<String> vastTagURIs = new ArrayList<>();
    private String vastXmlTag;
    private boolean reportCachedAssets;
    private boolean relayForOffersAvailable;
    private boolean relayForCatalogFrame;
    /**
     * Never read or written by fromJson or toJson, so its contents are lost whenever an entity is
     * rebuilt from JSON; adding the same key twice keeps one copy.
     */
    private HashSet<String> assetKeys = new HashSet<>();

    /**
     * Each missing key falls back to its opt call's default: optInt gives 0 and optBoolean gives
     * false, so a stored {"URL":"u"} yields parsed false, both failure counts 0 and skip offset 0.
     * Malformed JSON text makes the JSONObject constructor throw.
     */
    public static OfferCacheEntity fromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        OfferCacheEntity entity = new OfferCacheEntity();
        entity.setUrl(Utils.optString(obj, FIELD_URL));
        entity.setParsed(obj.optBoolean(FIELD_PARSED));
        entity.setAssetKey(Utils.optString(obj, FIELD_ASSET_KEY));
        // The tracking value is read as a string and handed to VastVideoTracking.fromJson,
        // matching toJson, which stores VastVideoTracking.toJson's result under the same key.
        entity.setVastVideoTracking(VastVideoTracking.fromJson(Utils.optString(obj, FIELD_TRACKING_PIXEL)));
        entity.setLastParseDate(Utils.optString(obj, FIELD_LAST_PARSE_DATE));
        entity.setTagDownloadFailures(obj.optInt(FIELD_TAG_DOWNLOAD_FAILURES));
        entity.setTagParseFailures(obj.optInt(FIELD_TAG_PARSE_FAILURES));
        entity.setSkipOffset(obj.optInt(FIELD_TAG_SKIP_OFFSET));
        entity.setVideoDuration(obj.optInt(FIELD_VIDEO_DURATION));
        entity.setClickThroughUrl(Utils.optString(obj, FIELD_VAST_VIDEO_CLICK_THROUGH));
        // optJSONArray gives null when the key is absent or not an array; either way the entity
        // still gets a fresh empty list, never null.
        JSONArray vastUris = obj.optJSONArray(FIELD_VAST_TAG_URIS);
        List<String> vastTagURIs = new ArrayList<>();
        if (vastUris != null) {
            for (int i = 0; i < vastUris.length(); i++) {
                vastTagURIs.add(vastUris.getString(i));
            }
        }
        entity.setVastTagUris(vastTagURIs);
        entity.setVastXmlTag(Utils.optString(obj, FIELD_VAST_XML_TAG));
        entity.setReportCachedAssets(obj.optBoolean(FIELD_REPORT_CACHED_ASSETS));
        entity.setRelayForOffersAvailable(obj.optBoolean(FIELD_RELAY_VAST_TAG_FOR_OFFERS_AVAILABLE));
        entity.setRelayForCatalogFrame(obj.optBoolean(FIELD_RELAY_VAST_TAG_FOR_CATALOG_FRAME));
        return entity;
    }

    /**
     * With org.json, putting a null value removes the key, so a null url or XML tag is simply
     * absent from the output.
     */
    public static JSONObject toJson(OfferCacheEntity entity) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(FIELD_URL, entity.getUrl());
        obj.put(FIELD_PARSED, entity.isParsed());
        obj.put(FIELD_ASSET_KEY, entity.getAssetKey());
        obj.put(FIELD_TRACKING_PIXEL, VastVideoTracking.toJson(entity.getVastVideoTracking()));
        obj.put(FIELD_LAST_PARSE_DATE, entity.getLastParseDate());
        obj.put(FIELD_TAG_DOWNLOAD_FAILURES, entity.getTagDownloadFailures());
        obj.put(FIELD_TAG_PARSE_FAILURES, entity.getTagParseFailures());
        obj.put(FIELD_TAG_SKIP_OFFSET, entity.getSkipOffset());
        obj.put(FIELD_VIDEO_DURATION, entity.getVideoDuration());
        obj.put(FIELD_VAST_VIDEO_CLICK_THROUGH, entity.getClickThroughUrl());
        // JSONObject.wrap turns the list into a JSONArray, the shape fromJson expects when it
        // reads the array back element by element.
        obj.put(FIELD_VAST_TAG_URIS, JSONObject.wrap(entity.getVastTagURIs()));
        obj.put(FIELD_VAST_XML_TAG, entity.getVastXmlTag());
        obj.put(FIELD_REPORT_CACHED_ASSETS, entity.isReportCachedAssets());
        obj.put(FIELD_RELAY_VAST_TAG_FOR_OFFERS_AVAILABLE, entity.isRelayForOffersAvailable());
        obj.put(FIELD_RELAY_VAST_TAG_FOR_CATALOG_FRAME, entity.isRelayForCatalogFrame());
        return obj;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isParsed() {
        return parsed;
    }

    public void setParsed(boolean parsed) {
        this.parsed = parsed;
    }

    public String getLastParseDate() {
        return lastParseDate;
    }

    public void setLastParseDate(String lastParseDate) {
        this.lastParseDate = lastParseDate;
    }

    public int getTagDownloadFailures() {
        return tagDownloadFailures;
    }

    public void setTagDownloadFailures(int tagDownloadFailures) {
        this.tagDownloadFailures = tagDownloadFailures;
    }

    /**
     * Adds one to the count carried through JSON, so a value restored by fromJson keeps growing
     * across reloads instead of restarting at zero.
     */
    public void incrementTagDownloadFailures() {
        this.tagDownloadFailures++;
    }

    public VastVideoTracking getVastVideoTracking() {
        return vastVideoTracking;
    }

    public void setVastVideoTracking(VastVideoTracking vastVideoTracking) {
        this.vastVideoTracking = vastVideoTracking;
    }

    public int getTagParseFailures() {
        return tagParseFailures;
    }

    public void setTagParseFailures(int tagParseFailures) {
        this.tagParseFailures = tagParseFailures;
    }

    /**
     * Same counting as the download counter, applied to parse failures.
     */
    public void incrementTagParseFailures() {
        this.tagParseFailures++;
    }

    public String getAssetKey() {
        return assetKey;
    }

    public void setAssetKey(String assetKey) {
        this.assetKey = assetKey;
    }

    public void setSkipOffset(int skipOffset) {
        this.skipOffset = skipOffset;
    }

    public int getSkipOffset() {
        return skipOffset;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setClickThroughUrl(String clickThroughUrl) {
        this.clickThroughUrl = clickThroughUrl;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public void setVastTagUris(List<String> vastTagUris) {
        vastTagURIs = vastTagUris;
    }

    public List<String> getVastTagURIs() {
        return vastTagURIs;
    }

    public void addVastTagURI(String vastTagUri) {
        vastTagURIs.add(vastTagUri);
    }

    public String getVastXmlTag() {
        return vastXmlTag;
    }

    public void setVastXmlTag(String vastXmlTag) {
        this.vastXmlTag = vastXmlTag;
    }

    public boolean isReportCachedAssets() {
        return reportCachedAssets;
    }

    public void setReportCachedAssets(boolean reportCachedAssets) {
        this.reportCachedAssets = reportCachedAssets;
    }

    public boolean isRelayForOffersAvailable() {
        return relayForOffersAvailable;
    }

    public void setRelayForOffersAvailable(boolean relayForOffersAvailable) {
        this.relayForOffersAvailable = relayForOffersAvailable;
    }

    public boolean isRelayForCatalogFrame() {
        return relayForCatalogFrame;
    }

    public void setRelayForCatalogFrame(boolean relayForCatalogFrame) {
        this.relayForCatalogFrame = relayForCatalogFrame;
    }

    /**
     * Returns the live set, so changes the caller makes show up in this entity.
     */
    public HashSet<String> getAssetKeys() {
        return assetKeys;
    }

    public void addAssetKey(String assetKey) {
        assetKeys.add(assetKey);
    }
}
