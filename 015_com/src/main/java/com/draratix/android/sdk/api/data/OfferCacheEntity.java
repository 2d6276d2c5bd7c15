package com.draratix.android.sdk.api.data;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.draratix.android.sdk.utility.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache record for one offer, persisted as JSON; every field written by toJson has a matching read
 * in fromJson under the same FIELD_ name, so renaming a constant orphans previously stored
 * entries.
 */
public class OfferCacheEntity {
  /**
   * Field name of the url of the offer that is stored in the cache.
   */
  public static final String FIELD_URL = "URL";

  /**
   * Field name that stores whether the offer has been parsed.
   */
  public static final String FIELD_PARSED = "Parsed";

  /**
   * Field name of the key of the asset.
   */
  public static final String FIELD_ASSET_KEY = "Asset_Key";

  /**
   * Field name that stores the tracking pixel data.
   */
  public static final String FIELD_TRACKING_PIXEL = "TrackingPixel";

  /**
   * Field name of the last parse date.
   */
  public static final String FIELD_LAST_PARSE_DATE = "LastParseDate";

  /**
   * Field name that stores how many tag download failures have occurred.
   */
  public static final String FIELD_TAG_DOWNLOAD_FAILURES = "TagDownloadFailures";

  /**
   * Field name that stores how many parse failures have occurred.
   */
  public static final String FIELD_TAG_PARSE_FAILURES = "TagParseFailures";

  /**
   * Field name where the skip offset of the video is stored.
   */
  public static final String FIELD_TAG_SKIP_OFFSET = "TagSkipOffset";

  /**
   * Field name where the duration of the video is stored.
   */
  public static final String FIELD_VIDEO_DURATION = "VastVideoDuration";

  /**
   * Field name of the click through URL stored in the vast video.
   */
  public static final String FIELD_VAST_VIDEO_CLICK_THROUGH = "VastVideoClickThrough";

  /**
   * Field name of the vast tag URIs.
   */
  public static final String FIELD_VAST_TAG_URIS = "Vast_Tag_URI";

  /**
   * Field name where the vast xml is stored.
   */
  public static final String FIELD_VAST_XML_TAG = "VastXmlTag";

  /**
   * Field name of the flag for reporting cached assets.
   */
  public static final String FIELD_REPORT_CACHED_ASSETS = "report_cached_assets";

  /**
   * Key for the flag read into relayForOffersAvailable; the string differs from the field name, so
   * stored JSON must keep this spelling.
   */
  public static final String FIELD_RELAY_VAST_TAG_FOR_OFFERS_AVAILABLE = "relay_vast_tag_for_offers_available";
  /**
   * Key for the flag read into relayForCatalogFrame; the string differs from the field name, so
   * stored JSON must keep this spelling.
   */
  public static final String FIELD_RELAY_VAST_TAG_FOR_CATALOG_FRAME = "relay_vast_tag_for_catalog_frame";

  /**
   * The url where the offer is stored.
   */
  @Nullable
  public String url;

  /**
   * Determines whether this offers has been parsed.
   */
  public boolean parsed = false;

  /**
   * The key for the asset attached to the offer.
   */
  @Nullable
  public String assetKey;

  /**
   * The date of the last parse.
   */
  @Nullable
  public String lastParseDate;

  /**
   * The tracking pixel.
   */
  @Nullable
  public VastVideoTracking vastVideoTracking;

  /**
   * The amount of download failures on this ad.
   */
  public int tagDownloadFailures = 0;

  /**
   * The amount of parse failures on this ad.
   */
  public int tagParseFailures = 0;

  /**
   * The video skip offset.
   */
  public int skipOffset = 0;

  /**
   * The video duration.
   */
  public int videoDuration;

  /**
   * The click though url for the vast video.
   */
  @Nullable
  public String clickThroughUrl;

  /**
   * The list of vast tag uris that the offer stores
   */
  @NonNull
  public List<String> vastTagURIs = new ArrayList<>();

  /**
   * The vast xml tag as stored in the cache.
   */
  @Nullable
  public String vastXmlTag;

  /**
   * Read from FIELD_REPORT_CACHED_ASSETS; false when the key is absent from stored JSON.
   */
  public boolean reportCachedAssets;

  public boolean relayForOffersAvailable;

  public boolean relayForCatalogFrame;

  /**
   * Converts the string form of the {@link OfferCacheEntity} to a {@link OfferCacheEntity} object.
   */
  @NonNull
  public static OfferCacheEntity fromJson(@NonNull String json) throws JSONException {
    // A fresh entity is filled field by field, so any key missing from the JSON leaves that field
    // at the opt default rather than the initializer value.
    OfferCacheEntity offerCache = new OfferCacheEntity();

    JSONObject jsonObject = new JSONObject(json);
    offerCache.url = Utils.optString(jsonObject, FIELD_URL);
    // optBoolean and optInt return false and 0 for absent keys, so an entry without counters
    // restarts them at zero.
    offerCache.parsed = jsonObject.optBoolean(FIELD_PARSED);
    offerCache.assetKey = Utils.optString(jsonObject, FIELD_ASSET_KEY);
    // The tracking pixel is stored as a nested value and parsed again from its string form.
    offerCache.vastVideoTracking = VastVideoTracking.fromJson(Utils.optString(jsonObject, FIELD_TRACKING_PIXEL));
    offerCache.lastParseDate = Utils.optString(jsonObject, FIELD_LAST_PARSE_DATE);
    offerCache.tagDownloadFailures = jsonObject.optInt(FIELD_TAG_DOWNLOAD_FAILURES);
    offerCache.tagParseFailures = jsonObject.optInt(FIELD_TAG_PARSE_FAILURES);
    offerCache.skipOffset = jsonObject.optInt(FIELD_TAG_SKIP_OFFSET);
    offerCache.videoDuration = jsonObject.optInt(FIELD_VIDEO_DURATION);
    offerCache.clickThroughUrl = Utils.optString(jsonObject, FIELD_VAST_VIDEO_CLICK_THROUGH);
    JSONArray jsonArray = jsonObject.optJSONArray(FIELD_VAST_TAG_URIS);
    List<String> vastTagURIs = new ArrayList<>();
    if (jsonArray != null) {
      for (int i = 0; i < jsonArray.length(); i++) {
        // getString throws JSONException on a null element, so one bad URI fails the whole entry
        // instead of being skipped.
        vastTagURIs.add(jsonArray.getString(i));
      }
    }
    // An absent or non-array URI field yields an empty list, keeping vastTagURIs non-null as
    // annotated.
    offerCache.vastTagURIs = vastTagURIs;
    offerCache.vastXmlTag = Utils.optString(jsonObject, FIELD_VAST_XML_TAG);
    offerCache.reportCachedAssets = jsonObject.optBoolean(FIELD_REPORT_CACHED_ASSETS);
    offerCache.relayForOffersAvailable = jsonObject.optBoolean(FIELD_RELAY_VAST_TAG_FOR_OFFERS_AVAILABLE);
    offerCache.relayForCatalogFrame = jsonObject.optBoolean(FIELD_RELAY_VAST_TAG_FOR_CATALOG_FRAME);

    return offerCache;
  }

  /**
   * Converts the {@link OfferCacheEntity} to a {@link org.json.JSONObject}.
   */
  @NonNull
  @TargetApi(Build.VERSION_CODES.KITKAT)
  public static JSONObject toJson(@NonNull OfferCacheEntity offerCache) throws JSONException {
    JSONObject json = new JSONObject();

    json.put(FIELD_URL, offerCache.url);
    json.put(FIELD_PARSED, offerCache.parsed);
    json.put(FIELD_ASSET_KEY, offerCache.assetKey);
    json.put(FIELD_TRACKING_PIXEL, VastVideoTracking.toJson(offerCache.vastVideoTracking));
    json.put(FIELD_LAST_PARSE_DATE, offerCache.lastParseDate);
    json.put(FIELD_TAG_DOWNLOAD_FAILURES, offerCache.tagDownloadFailures);
    json.put(FIELD_TAG_PARSE_FAILURES, offerCache.tagParseFailures);
    json.put(FIELD_TAG_SKIP_OFFSET, offerCache.skipOffset);
    json.put(FIELD_VIDEO_DURATION, offerCache.videoDuration);
    json.put(FIELD_VAST_VIDEO_CLICK_THROUGH, offerCache.clickThroughUrl);
    // wrap turns the list into a JSONArray so fromJson can read it back with optJSONArray.
    json.put(FIELD_VAST_TAG_URIS, JSONObject.wrap(offerCache.vastTagURIs));
    json.put(FIELD_VAST_XML_TAG, offerCache.vastXmlTag);
    json.put(FIELD_REPORT_CACHED_ASSETS, offerCache.reportCachedAssets);
    json.put(FIELD_RELAY_VAST_TAG_FOR_OFFERS_AVAILABLE, offerCache.relayForOffersAvailable);
    json.put(FIELD_RELAY_VAST_TAG_FOR_CATALOG_FRAME, offerCache.relayForCatalogFrame);

    return json;
  }

  /**
   * Not written by toJson or read by fromJson, so asset keys collected here are lost when an entry
   * goes through JSON.
   */
  @NonNull
  public HashSet<String> assetKeys = new HashSet<>();
}
