/*
 * Parses one entry of the preload list into an id, a VAST tag URL, a directive and three flags.
 * fromJson reads the flags with optBoolean, so each one is false when its key is missing. The
 * three-argument constructor sets the same all-false flags. reportCachedAssets is final, while the
 * two relay flags stay public and can be changed after construction.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class OfferToPreload {

    public static OfferToPreload fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        String id = Utils.optString(json, FIELD_ID);
        String vastTagUrl = Utils.optString(json, FIELD_VAST_TAG_URL);
        String directive = Utils.optString(json, FIELD_DIRECTIVE);
        // The local names differ from the keys: report_cached_assets feeds reportCachedAssets, and
        // the two relay_vast_tag_ keys feed relayForOffersAvailable and relayForCatalogFrame.
        boolean reportCacheAssets = json.optBoolean(FIELD_REPORT_CACHED_ASSETS);
        boolean relayForOffersAvailable = json.optBoolean(FIELD_RELAY_VAST_TAG_FOR_OFFERS_AVAILABLE);
        boolean relayForCatalogFrame = json.optBoolean(FIELD_RELAY_VAST_TAG_FOR_CATALOG_FRAME);
        return new OfferToPreload(id, vastTagUrl, directive, reportCacheAssets, relayForOffersAvailable, relayForCatalogFrame);
    }

    public final String id;
    public final String vastTagUrl;
    public final String directive;
    public final boolean reportCachedAssets;
    /**
     * These two are not final, so other code can change them after parsing, unlike the rest of the
     * fields.
     */
    public boolean relayForOffersAvailable;
    public boolean relayForCatalogFrame;

    public OfferToPreload(String id, String vastTagUrl, String directive) {
        this(id, vastTagUrl, directive, false, false, false);
    }

    public OfferToPreload(String id, String vastTagUrl, String directive, boolean reportCachedAssets, boolean relayVastTagForOffersAvailable, boolean relayVastTagForCatalogFrame) {
        this.id = id;
        this.vastTagUrl = vastTagUrl;
        this.directive = directive;
        this.reportCachedAssets = reportCachedAssets;
        this.relayForOffersAvailable = relayVastTagForOffersAvailable;
        this.relayForCatalogFrame = relayVastTagForCatalogFrame;
    }

    private static final String FIELD_ID = "id";
    private static final String FIELD_VAST_TAG_URL = "vast_tag_url";
    private static final String FIELD_DIRECTIVE = "directive";
    private static final String FIELD_REPORT_CACHED_ASSETS = "report_cached_assets";
    private static final String FIELD_RELAY_VAST_TAG_FOR_OFFERS_AVAILABLE = "relay_vast_tag_for_offers_available";
    private static final String FIELD_RELAY_VAST_TAG_FOR_CATALOG_FRAME = "relay_vast_tag_for_catalog_frame";
}
