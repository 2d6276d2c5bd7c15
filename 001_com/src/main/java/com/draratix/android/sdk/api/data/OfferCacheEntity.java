package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * This class represents cached parsing data of an offer
 */
public class OfferCacheEntity {

    /**
     * Keys for the cached parse state; a renamed key loses that field from entries already stored.
     */
    private static final String FIELD_URL = "URL";
    private static final String FIELD_PARSED = "Parsed";
    private static final String FIELD_ASSET_KEY = "Asset_Key";
    /**
     * The key says TrackingPixel while the field holds VastVideoTracking; stored data uses the key
     * as written.
     */
    private static final String FIELD_TACKING_PIXEL = "TrackingPixel";
    private static final String FIELD_LAST_PARSE_DATE = "LastParseDate";
    private static final String FIELD_TAG_DOWNLOAD_FAILURES = "TagDownloadFailures";
    private static final String FIELD_TAG_PARSE_FAILURES = "TagParseFailures";
    private static final String FIELD_TAG_SKIP_OFFSET = "TagSkipOffset";
    private static final String FIELD_VIDEO_DURATION = "VastVideoDuration";
    private static final String FIELD_VAST_VIDEO_CLICK_THROUGH = "VastVideoClickThrough";
    private static final String FIELD_VAST_TAG_URIS = "Vast_Tag_URI";
    private static final String FIELD_VAST_XML_TAG = "VastXmlTag";
    private static final String FIELD_REPORT_CACHED_ASSETS = "report_cached_assets";
    private static final String FIELD_RELAY_VAST_TAG_FOR_OFFERS_AVAILABLE = "relay_vast_tag_for_offers_available";
    private static final String FIELD_RELAY_VAST_TAG_FOR_CATALOG_FRAME = "relay_vast_tag_for_catalog_frame";

    @SerializedName(FIELD_URL)
    private String url;
    @SerializedName(FIELD_PARSED)
    private boolean parsed = false;
    @SerializedName(FIELD_ASSET_KEY)
    private String assetKey;
    @SerializedName(FIELD_LAST_PARSE_DATE)
    private String lastParseDate;
    @SerializedName(FIELD_TACKING_PIXEL)
    private VastVideoTracking vastVideoTracking;
    @SerializedName(FIELD_TAG_DOWNLOAD_FAILURES)
    private int tagDownloadFailures = 0;
    @SerializedName(FIELD_TAG_PARSE_FAILURES)
    private int tagParseFailures = 0;
    @SerializedName(FIELD_TAG_SKIP_OFFSET)
    private int skipOffset = 0;
    @SerializedName(FIELD_VIDEO_DURATION)
    private int videoDuration;
    @SerializedName(FIELD_VAST_VIDEO_CLICK_THROUGH)
    private String clickThroughUrl;
    @SerializedName(FIELD_VAST_TAG_URIS)
    private List<String> vastTagURIs = new ArrayList<String>();
    @SerializedName(FIELD_VAST_XML_TAG)
    private String vastXmlTag;
    @SerializedName(FIELD_REPORT_CACHED_ASSETS)
    private boolean reportCachedAssets;
    @SerializedName(FIELD_RELAY_VAST_TAG_FOR_OFFERS_AVAILABLE)
    private boolean relayForOffersAvailable;
    @SerializedName(FIELD_RELAY_VAST_TAG_FOR_CATALOG_FRAME)
    private boolean relayForCatalogFrame;

    /**
     * Not annotated, yet Gson still writes it under the field name assetKeys; it is separate from
     * the single assetKey field.
     */
    private HashSet<String> assetKeys = new HashSet<String>();

    /**
     * url
     *
     * @return String
     */
    public String getUrl() {
        Utils.assertRunningOnMainThread();
        return this.url;
    }

    /**
     * set url
     *
     * @param url url
     */
    public void setUrl(String url) {
        Utils.assertRunningOnMainThread();
        this.url = url;
    }

    /**
     * is parsed
     *
     * @return boolean
     */
    public boolean isParsed() {
        Utils.assertRunningOnMainThread();
        return this.parsed;
    }

    /**
     * set parsed
     *
     * @param parsed parsed
     */
    public void setParsed(boolean parsed) {
        Utils.assertRunningOnMainThread();
        this.parsed = parsed;
    }

    /**
     * get last parse date
     *
     * @return String
     */
    public String getLastParseDate() {
        Utils.assertRunningOnMainThread();
        return this.lastParseDate;
    }

    /**
     * set last parse date
     *
     * @param lastParseDate lastParseDate
     */
    public void setLastParseDate(String lastParseDate) {
        Utils.assertRunningOnMainThread();
        this.lastParseDate = lastParseDate;
    }

    /**
     * get tag download failures
     *
     * @return Integer
     */
    public int getTagDownloadFailures() {
        Utils.assertRunningOnMainThread();
        return this.tagDownloadFailures;
    }

    /**
     * set tag download failure
     *
     * @param tagDownloadFailures tagDownLoadFailure
     */
    public void setTagDownloadFailures(int tagDownloadFailures) {
        Utils.assertRunningOnMainThread();
        this.tagDownloadFailures = tagDownloadFailures;
    }

    /**
     * Increment Tag download failures
     */
    public void incrementTagDownloadFailures() {
        Utils.assertRunningOnMainThread();
        // Unbounded increment; wraps to negative past Integer.MAX_VALUE.
        this.tagDownloadFailures++;
    }

    /**
     * Get vast video trackings
     *
     * @return VastVideoTracking
     */
    public VastVideoTracking getVastVideoTracking() {
        Utils.assertRunningOnMainThread();
        return this.vastVideoTracking;
    }

    /**
     * Set vast video trackings
     *
     * @param vastVideoTracking the VastVideoTracking
     */
    public void setVastVideoTracking(VastVideoTracking vastVideoTracking) {
        Utils.assertRunningOnMainThread();
        this.vastVideoTracking = vastVideoTracking;
    }

    /**
     * Get tag parse failures
     *
     * @return Integer
     */
    public int getTagParseFailures() {
        Utils.assertRunningOnMainThread();
        return this.tagParseFailures;
    }

    /**
     * set tag parse failures
     *
     * @param tagParseFailures tagParseFailures
     */
    public void setTagParseFailures(int tagParseFailures) {
        Utils.assertRunningOnMainThread();
        this.tagParseFailures = tagParseFailures;
    }

    /**
     * Increment tag parse failures
     */
    public void incrementTagParseFailures() {
        Utils.assertRunningOnMainThread();
        this.tagParseFailures++;
    }

    /**
     * get asset key
     *
     * @return String
     */
    public String getAssetKey() {
        Utils.assertRunningOnMainThread();
        return this.assetKey;
    }

    /**
     * Set asset key
     *
     * @param assetKey assetKey
     */
    public void setAssetKey(String assetKey) {
        Utils.assertRunningOnMainThread();
        this.assetKey = assetKey;
    }

    /**
     * set skip offset
     *
     * @param skipOffset skipOffset
     */
    public void setSkipOffset(int skipOffset) {
        Utils.assertRunningOnMainThread();
        this.skipOffset = skipOffset;
    }

    /**
     * get skip offset
     *
     * @return int
     */
    public int getSkipOffset() {
        Utils.assertRunningOnMainThread();
        return this.skipOffset;
    }

    /**
     * get video duration
     *
     * @return int
     */
    public int getVideoDuration() {
        // Unlike most accessors here, this one and the rest below omit the main-thread assertion.
        return videoDuration;
    }

    /**
     * set video duration
     *
     * @param videoDuration videoDuration
     */
    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    /**
     * set click through url
     *
     * @param clickThroughUrl clickThroughUrl
     */
    public void setClickThroughUrl(String clickThroughUrl) {
        Utils.assertRunningOnMainThread();
        this.clickThroughUrl = clickThroughUrl;
    }

    /**
     * get click through url
     *
     * @return String
     */
    public String getClickThroughUrl() {
        Utils.assertRunningOnMainThread();
        return this.clickThroughUrl;
    }

    /**
     * get vast tag uris
     *
     * @return List
     */
    public List<String> getVastTagURIs() {
        // Returns the live list; callers mutating it change this entity.
        return this.vastTagURIs;
    }

    /**
     * add vast tag uri
     *
     * @param vastTagUri the vast tag uri
     */
    public void addVastTagURI(String vastTagUri) {
        this.vastTagURIs.add(vastTagUri);
    }

    /**
     * get vast xml tag
     *
     * @return String
     */
    public String getVastXmlTag() {
        return vastXmlTag;
    }

    /**
     * set vast xml tag
     *
     * @param vastXmlTag vastXmlTag
     */
    public void setVastXmlTag(String vastXmlTag) {
        this.vastXmlTag = vastXmlTag;
    }

    /**
     * is report cached assets
     *
     * @return boolean
     */
    public boolean isReportCachedAssets() {
        return reportCachedAssets;
    }

    /**
     * set report cached assets
     *
     * @param reportCachedAssets reportCachedAssets
     */
    public void setReportCachedAssets(boolean reportCachedAssets) {
        this.reportCachedAssets = reportCachedAssets;
    }

    /**
     * is relay for offers available
     *
     * @return boolean
     */
    public boolean isRelayForOffersAvailable() {
        return relayForOffersAvailable;
    }

    /**
     * set relay for offers available
     *
     * @param relayForOffersAvailable relayForOffersAvailable
     */
    public void setRelayForOffersAvailable(boolean relayForOffersAvailable) {
        this.relayForOffersAvailable = relayForOffersAvailable;
    }

    /**
     * is relay for catalog frame
     *
     * @return boolean
     */
    public boolean isRelayForCatalogFrame() {
        return relayForCatalogFrame;
    }

    /**
     * set relay for catalog frame
     *
     * @param relayForCatalogFrame relayForCatalogFrame
     */
    public void setRelayForCatalogFrame(boolean relayForCatalogFrame) {
        this.relayForCatalogFrame = relayForCatalogFrame;
    }

    /**
     * get asset keys
     *
     * @return HashSet
     */
    public HashSet<String> getAssetKeys() {
        // Returns the live set rather than a copy; duplicates added via addAssetKey collapse.
        return assetKeys;
    }

    /**
     * add asset key
     *
     * @param assetKey assetKey
     */
    public void addAssetKey(String assetKey) {
        this.assetKeys.add(assetKey);
    }
}
