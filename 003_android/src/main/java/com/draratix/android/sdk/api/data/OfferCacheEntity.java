/*
 * Holds the cached state of one offer tag as a Gson-mapped record: its URL, whether it has been
 * parsed, an asset key, the last parse date as a string, a VastVideoTracking payload and two
 * failure counters. Each getter, setter and increment calls Utils.assertRunningOnMainThread before
 * it touches its field, so every access passes that check first. The public FIELD_ constants are
 * the JSON keys that @SerializedName binds to the fields, and other code can use them to name
 * those keys.
 */
package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

public class OfferCacheEntity {

    public static final String FIELD_URL = "URL";
    public static final String FIELD_PARSED = "Parsed";
    public static final String FIELD_ASSET_KEY = "Asset_Key";
    /**
     * The key reads TrackingPixel but binds to the vastVideoTracking field below, so changing this
     * string changes which JSON property fills that field.
     */
    public static final String FIELD_TACKING_PIXEL = "TrackingPixel";
    public static final String FIELD_LAST_PARSE_DATE = "LastParseDate";
    public static final String FIELD_TAG_DOWNLOAD_FAILURES = "TagDownloadFailures";
    public static final String FIELD_TAG_PARSE_FAILURES = "TagParseFailures";

    @SerializedName(value = FIELD_URL)
    private String url;

    /**
     * Initializers such as false here and 0 for the two counters run in the implicit no-argument
     * constructor, which Gson uses, so a missing key leaves these defaults in place.
     */
    @SerializedName(value = FIELD_PARSED)
    private boolean parsed = false;

    @SerializedName(value = FIELD_ASSET_KEY)
    private String assetKey;

    @SerializedName(value = FIELD_LAST_PARSE_DATE)
    private String lastParseDate;

    @SerializedName(value = FIELD_TACKING_PIXEL)
    private VastVideoTracking vastVideoTracking;

    @SerializedName(value = FIELD_TAG_DOWNLOAD_FAILURES)
    private int tagDownloadFailures = 0;

    @SerializedName(value = FIELD_TAG_PARSE_FAILURES)
    private int tagParseFailures = 0;

    public String getUrl() {
        Utils.assertRunningOnMainThread();
        return url;
    }

    public void setUrl(String url) {
        Utils.assertRunningOnMainThread();
        this.url = url;
    }

    public boolean isParsed() {
        Utils.assertRunningOnMainThread();
        return parsed;
    }

    public void setParsed(boolean parsed) {
        Utils.assertRunningOnMainThread();
        this.parsed = parsed;
    }

    public String getLastParseDate() {
        Utils.assertRunningOnMainThread();
        return lastParseDate;
    }

    public void setLastParseDate(String lastParseDate) {
        Utils.assertRunningOnMainThread();
        this.lastParseDate = lastParseDate;
    }

    public int getTagDownloadFailures() {
        Utils.assertRunningOnMainThread();
        return tagDownloadFailures;
    }

    public void setTagDownloadFailures(int tagDownloadFailures) {
        Utils.assertRunningOnMainThread();
        this.tagDownloadFailures = tagDownloadFailures;
    }

    /**
     * Adds one to the stored count with no upper bound, so 2 becomes 3, and at Integer.MAX_VALUE
     * the int wraps to Integer.MIN_VALUE.
     */
    public void incrementTagDownloadFailures() {
        Utils.assertRunningOnMainThread();
        this.tagDownloadFailures++;
    }

    public VastVideoTracking getVastVideoTracking() {
        Utils.assertRunningOnMainThread();
        return vastVideoTracking;
    }

    public void setVastVideoTracking(VastVideoTracking vastVideoTracking) {
        Utils.assertRunningOnMainThread();
        this.vastVideoTracking = vastVideoTracking;
    }

    public int getTagParseFailures() {
        Utils.assertRunningOnMainThread();
        return tagParseFailures;
    }

    public void setTagParseFailures(int tagParseFailures) {
        Utils.assertRunningOnMainThread();
        this.tagParseFailures = tagParseFailures;
    }

    /**
     * Works like incrementTagDownloadFailures but for parse failures, and setTagParseFailures(0)
     * resets the count.
     */
    public void incrementTagParseFailures() {
        Utils.assertRunningOnMainThread();
        this.tagParseFailures++;
    }

    public String getAssetKey() {
        Utils.assertRunningOnMainThread();
        return assetKey;
    }

    public void setAssetKey(String assetKey) {
        Utils.assertRunningOnMainThread();
        this.assetKey = assetKey;
    }
}
