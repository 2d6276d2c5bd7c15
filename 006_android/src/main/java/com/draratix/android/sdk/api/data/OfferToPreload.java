/*
 * Describes one offer listed for preloading, with an id, a VAST tag URL, a directive and three
 * flags, built directly or from one JSON object by fromJson.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class OfferToPreload {

    private static final String FIELD_ID = "id";
    private static final String FIELD_VAST_TAG_URL = "vast_tag_url";
    private static final String FIELD_DIRECTIVE = "directive";
    private static final String FIELD_REPORT_CACHED_ASSETS = "report_cached_assets";
    private static final String FIELD_RELAY_VAST_TAG_FOR_OFFERS_AVAILABLE = "relay_vast_tag_for_offers_available";
    private static final String FIELD_RELAY_VAST_TAG_FOR_CATALOG_FRAME = "relay_vast_tag_for_catalog_frame";
    public final String id;
    public final String vastTagUrl;
    public final String directive;
    public final boolean reportCachedAssets;
    /**
     * Unlike the other fields these two are not final, so they can change after construction.
     */
    public boolean relayForOffersAvailable;
    public boolean relayForCatalogFrame;

    /**
     * Short form for callers without flags; all three booleans start false.
     */
    public OfferToPreload(String id, String vastTagUrl, String directive) {
        this(id, vastTagUrl, directive, false, false, false);
    }

    public OfferToPreload(String id, String vastTagUrl, String directive, boolean reportCachedAssets, boolean relayForOffersAvailable, boolean relayForCatalogFrame) {
        this.id = id;
        this.vastTagUrl = vastTagUrl;
        this.directive = directive;
        this.reportCachedAssets = reportCachedAssets;
        this.relayForOffersAvailable = relayForOffersAvailable;
        this.relayForCatalogFrame = relayForCatalogFrame;
    }

    /**
     * Absent flags read as false through optBoolean, matching the three-argument constructor; the
     * string fields come from Utils.optString, so a missing key gives whatever that helper
     * returns.
     */
    public static OfferToPreload fromJson(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        String id = Utils.optString(jsonObject, FIELD_ID);
        String vastTagUrl = Utils.optString(jsonObject, FIELD_VAST_TAG_URL);
        String directive = Utils.optString(jsonObject, FIELD_DIRECTIVE);
        boolean reportCachedAssets = jsonObject.optBoolean(FIELD_REPORT_CACHED_ASSETS);
        boolean relayForOffersAvailable = jsonObject.optBoolean(FIELD_RELAY_VAST_TAG_FOR_OFFERS_AVAILABLE);
        boolean relayForCatalogFrame = jsonObject.optBoolean(FIELD_RELAY_VAST_TAG_FOR_CATALOG_FRAME);
        return new OfferToPreload(id, vastTagUrl, directive, reportCachedAssets, relayForOffersAvailable, relayForCatalogFrame);
    }
}
