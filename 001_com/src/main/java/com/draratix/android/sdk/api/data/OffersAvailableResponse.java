package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.DraraTixLog;

import java.util.List;

/**
 * Parsed body of the offers request; any list here is null when its key is absent.
 */
public final class OffersAvailableResponse {

    public static final String FIELD_OFFERS_AVAILABLE = "offers_available";
    public static final String FIELD_REQUIRED_INFORMATION = "required_information";
    public static final String FIELD_OFFERS_TO_PRELOAD = "offers_to_preload";
    public static final String FIELD_UI_COMPONENTS = "ui_components";
    public static final String FIELD_INVENTORY_CACHE_TIMEOUT = "inventory_cache_timeout_in_seconds";
    public static final String FIELD_ERROR_SEVERITY_LEVEL = "error_severity_level";
    public static final String FIELD_ERROR_REPORTING_ENDPOINT = "error_reporting_endpoint";

    @SerializedName(FIELD_OFFERS_AVAILABLE)
    private List<Offer> offers;

    @SerializedName(FIELD_REQUIRED_INFORMATION)
    private List<Requirement> requiredInformations;

    @SerializedName(FIELD_OFFERS_TO_PRELOAD)
    private List<OfferToPreload> offersToPreload;

    @SerializedName(FIELD_UI_COMPONENTS)
    private UiComponents uiComponents;

    /**
     * The key carries the unit: seconds. It is zero when the key is absent.
     */
    @SerializedName(FIELD_INVENTORY_CACHE_TIMEOUT)
    private int inventoryCacheTimeoutInSecs;

    /**
     * Zero when the key is absent.
     */
    @SerializedName(FIELD_ERROR_SEVERITY_LEVEL)
    private int errorSeverityLevel;

    @SerializedName(FIELD_ERROR_REPORTING_ENDPOINT)
    private String errorReportingEndpoint;

    /**
     * Get the available offers
     *
     * @return List
     */
    public final List<Offer> getOffersAvailable() {
        return this.offers;
    }

    /**
     * Set the offers
     *
     * @param offers the offers
     */
    public final void setOffers(List<Offer> offers) {
        this.offers = offers;
    }

    /**
     * Get the required information
     *
     * @return List
     */
    public final List<Requirement> getRequiredInformation() {
        return this.requiredInformations;
    }

    /**
     * Set the requirement informations
     *
     * @param informations the informations
     */
    public final void setRequiredInformations(List<Requirement> informations) {
        this.requiredInformations = informations;
    }


    /**
     * Get offers to preload
     *
     * @return List
     */
    public final List<OfferToPreload> getOffersToPreload() {
        return this.offersToPreload;
    }

    /**
     * Set the offers to preload
     *
     * @param offersToPreload offersToPreload
     */
    public final void setOffersToPreload(List<OfferToPreload> offersToPreload) {
        this.offersToPreload = offersToPreload;
    }

    /**
     * get the ui components
     *
     * @return UiComponents
     */
    public final UiComponents getUiComponents() {
        return this.uiComponents;
    }

    /**
     * set the ui components
     *
     * @param uiComponents uiComponents
     */
    public final void setUiComponents(UiComponents uiComponents) {
        this.uiComponents = uiComponents;
    }

    /**
     * Get the timeout
     *
     * @return int
     */
    public final int getInventoryCacheTimeoutInSecs() {
        return this.inventoryCacheTimeoutInSecs;
    }

    /**
     * Set the timeout
     *
     * @param inventoryCacheTimeoutInSecs inventoryCacheTimeoutInSecs
     */
    public final void setInventoryCacheTimeoutInSecs(int inventoryCacheTimeoutInSecs) {
        this.inventoryCacheTimeoutInSecs = inventoryCacheTimeoutInSecs;
    }

    /**
     * has required information
     *
     * @return boolean
     */
    public final boolean hasRequiredInformation() {
        // An empty list counts the same as null: no requirements.
        return this.requiredInformations != null && requiredInformations.size() > 0;
    }

    /**
     * Append every entry of the required information into the log as verbose messages
     */
    public final void logRequiredInformation() {
        // Only null is logged specially; an empty list logs nothing.
        if (requiredInformations == null) {
            DraraTixLog.v("No requiredInformation");
            return;
        }
        for (int i = 0; i < requiredInformations.size(); i++) {
            Requirement req = requiredInformations.get(i);
            DraraTixLog.v("Requires " + req.getName() + " : " +
                    req.getType());
        }
    }

    /**
     * has loading screen
     *
     * @return boolean
     */
    public final boolean hasLoadingScreen() {
        return this.getWebLoadingScreen() != null;
    }

    /**
     * Get the web loading screen
     *
     * @return WebLoadingScreen
     */
    public final UiComponents.WebLoadingScreen getWebLoadingScreen() {
        // Returns null when the response has no "ui_components"; hasLoadingScreen
        // inherits this.
        UiComponents components = getUiComponents();
        return components != null ? components.getWebLoadingScreen() : null;
    }

    /**
     * Get the offer
     *
     * @return Offer
     */
    public final Offer getOffer() {
        // Only the first offer is returned; null for a null or empty list.
        return (offers != null && offers.size() > 0) ? offers.get(0) : null;
    }

    public final int getErrorSeverityLevel() {
        return this.errorSeverityLevel;
    }

    public final void setErrorSeverityLevel(int errorSeverityLevel) {
        this.errorSeverityLevel = errorSeverityLevel;
    }

    public final String getErrorReportingEndpoint() {
        return this.errorReportingEndpoint;
    }

    public final void setErrorReportingEndpoint(String errorReportingEndpoint) {
        this.errorReportingEndpoint = errorReportingEndpoint;
    }

}
