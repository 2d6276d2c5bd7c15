package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * One preload instruction from the offers response under "offers_to_preload".
 */
public final class OfferToPreload {
    @SerializedName("id")
    private final String id;
    @SerializedName("vast_tag_url")
    private final String vastTagUrl;
    @SerializedName("directive")
    private final String directive;
    @SerializedName("report_cached_assets")
    private final boolean reportCachedAssets;
    /**
     * These two flags are not final, unlike the other fields, though nothing here changes them
     * after construction.
     */
    @SerializedName("relay_vast_tag_for_offers_available")
    private boolean relayForOffersAvailable;
    @SerializedName("relay_vast_tag_for_catalog_frame")
    private boolean relayForCatalogFrame;

    /**
     * The FIELD constants repeat the annotation literals; keep both in step.
     */
    private static final String FIELD_ID = "id";
    private static final String FIELD_VAST_TAG_URL = "vast_tag_url";
    private static final String FIELD_DIRECTIVE = "directive";
    private static final String FIELD_REPORT_CACHED_ASSETS = "report_cached_assets";
    private static final String FIELD_RELAY_VAST_TAG_FOR_OFFERS_AVAILABLE = "relay_vast_tag_for_offers_available";
    private static final String FIELD_RELAY_VAST_TAG_FOR_CATALOG_FRAME = "relay_vast_tag_for_catalog_frame";

    /**
     * OfferToPreload
     * @param id id
     * @param vastTagUrl vastTagUrl
     * @param directive directive
     * @param reportCachedAssets reportCachedAssets
     * @param relayForOffersAvailable relayForOffersAvailable
     * @param relayForCatalogFrame relayForCatalogFrame
     */
    public OfferToPreload(String id, String vastTagUrl, String directive, boolean reportCachedAssets, boolean relayForOffersAvailable, boolean relayForCatalogFrame) {
        this.id = id;
        this.vastTagUrl = vastTagUrl;
        this.directive = directive;
        this.reportCachedAssets = reportCachedAssets;
        this.relayForOffersAvailable = relayForOffersAvailable;
        this.relayForCatalogFrame = relayForCatalogFrame;
    }


    /**
     * OfferToPreload
     * @param id id
     * @param vastTagUrl vastTagUrl
     * @param directive directive
     */
    public OfferToPreload(String id, String vastTagUrl, String directive) {
        // The short form turns off reporting of cached assets and both relay flags.
        this(id, vastTagUrl, directive, false, false, false);
    }

    /**
     * get id
     * @return String
     */
    public final String getId() {
        return this.id;
    }

    /**
     * get vast tag url
     * @return String
     */
    public final String getVastTagUrl() {
        return this.vastTagUrl;
    }

    /**
     * get directive
     * @return String
     */
    public final String getDirective() {
        return this.directive;
    }

    /**
     * is report cached assets
     * @return boolean
     */
    public final boolean isReportCachedAssets() {
        return this.reportCachedAssets;
    }

    /**
     * is relay for offers available
     * @return boolean
     */
    public final boolean isRelayForOffersAvailable() {
        return this.relayForOffersAvailable;
    }

    /**
     * is relay for catalog frame
     * @return boolean
     */
    public final boolean isRelayForCatalogFrame() {
        return this.relayForCatalogFrame;
    }
}
