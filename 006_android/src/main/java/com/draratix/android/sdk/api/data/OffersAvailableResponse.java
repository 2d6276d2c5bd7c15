/*
 * Parses the server's offers-available reply into lists of offers, requirements and preload
 * entries, plus UI components and error and tracking settings. fromJson walks each array, hands
 * every element to its own type's fromJson as a JSON string, and passes the results to the
 * eight-argument constructor, which derives the two has- flags. Lists built by fromJson are never
 * null, only empty, while uiComponents stays null when its key is missing. getOffer and
 * logRequiredInformation only read the built object.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixProperties;
import com.draratix.android.sdk.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OffersAvailableResponse {

    private static final String FIELD_OFFERS_AVAILABLE = "offers_available";
    private static final String FIELD_REQUIRED_INFORMATION = "required_information";
    private static final String FIELD_OFFERS_TO_PRELOAD = "offers_to_preload";
    private static final String FIELD_UI_COMPONENTS = "ui_components";
    private static final String FIELD_INVENTORY_CACHE_TIMEOUT = "inventory_cache_timeout_in_seconds";
    private static final String FIELD_ERROR_SEVERITY_LEVEL = "error_severity_level";
    private static final String FIELD_ERROR_REPORTING_ENDPOINT = "error_reporting_endpoint";
    private static final String FIELD_TRACKING_URL = "tracking_url";

    public final List<Offer> offers;
    public final List<Requirement> requiredInformation;
    public final List<OfferToPreload> offersToPreload;
    public final UiComponents uiComponents;
    public final int inventoryCacheTimeoutInSecs;
    public final int errorSeverityLevel;
    public final String errorReportingEndpoint;
    /**
     * Computed once in the constructor; adding to requiredInformation or changing uiComponents
     * later does not update them.
     */
    public final boolean hasRequiredInformation;
    public final boolean hasLoadingScreen;
    /**
     * Not final, and left null by the seven-argument constructor; only the eight-argument form
     * sets it.
     */
    public String trackingUrl;

    public OffersAvailableResponse(List<Offer> offers, List<Requirement> requiredInformation, List<OfferToPreload> offersToPreload, UiComponents uiComponents, int inventoryCacheTimeoutInSecs, int errorSeverityLevel, String errorReportingEndpoint) {
        this.offers = offers;
        this.requiredInformation = requiredInformation;
        this.offersToPreload = offersToPreload;
        this.uiComponents = uiComponents;
        this.inventoryCacheTimeoutInSecs = inventoryCacheTimeoutInSecs;
        this.errorSeverityLevel = errorSeverityLevel;
        this.errorReportingEndpoint = errorReportingEndpoint;
        // Example: an empty list gives false, the same as null; a list holding one Requirement
        // gives true.
        hasRequiredInformation = requiredInformation != null && requiredInformation.size() > 0;
        hasLoadingScreen = uiComponents != null && uiComponents.webLoadingScreen != null;
    }

    public OffersAvailableResponse(List<Offer> offers, List<Requirement> requiredInformation, List<OfferToPreload> offersToPreload, UiComponents uiComponents, int inventoryCacheTimeoutInSecs, int errorSeverityLevel, String errorReportingEndpoint, String trackingUrl) {
        this(offers, requiredInformation, offersToPreload, uiComponents, inventoryCacheTimeoutInSecs, errorSeverityLevel, errorReportingEndpoint);
        this.trackingUrl = trackingUrl;
    }

    /**
     * Builds an empty response with null lists and components and both numbers 0, so both has-
     * flags are false and getOffer returns null.
     */
    public OffersAvailableResponse() {
        this(null, null, null, null, 0, 0, null, null);
    }

    public static OffersAvailableResponse fromJson(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        //Parse out each offer
        List<Offer> offers = new ArrayList<>();
        final JSONArray offerJsonArray = jsonObject.optJSONArray(FIELD_OFFERS_AVAILABLE);
        if (offerJsonArray != null) {
            for (int i = 0; i < offerJsonArray.length(); i++) {
                // Each element is turned back into text and reparsed by Offer.fromJson; nothing
                // here catches an exception from one element, so it ends the whole parse.
                offers.add(Offer.fromJson(offerJsonArray.get(i).toString()));
            }
        }

        //Parse out required information
        List<Requirement> requiredInfo = new ArrayList<>();
        final JSONArray requirementsJsonArray = jsonObject.optJSONArray(FIELD_REQUIRED_INFORMATION);
        if (requirementsJsonArray != null) {
            for (int i = 0; i < requirementsJsonArray.length(); i++) {
                // A requirement whose Type is unknown makes Requirement.fromJson throw, which also
                // ends this parse.
                requiredInfo.add(Requirement.fromJson(requirementsJsonArray.get(i).toString()));
            }
        }

        List<OfferToPreload> offersToPreload = new ArrayList<>();
        final JSONArray preloadJsonArray = jsonObject.optJSONArray(FIELD_OFFERS_TO_PRELOAD);
        if (preloadJsonArray != null) {
            for (int i = 0; i < preloadJsonArray.length(); i++) {
                offersToPreload.add(OfferToPreload.fromJson(preloadJsonArray.get(i).toString()));
            }
        }

        UiComponents uiComponents = null;
        final JSONObject uiComponentsJson = jsonObject.optJSONObject(FIELD_UI_COMPONENTS);
        if (uiComponentsJson != null) {
            uiComponents = UiComponents.fromJson(uiComponentsJson.toString());
        }

        int inventoryCacheTimeoutInSeconds = jsonObject.optInt(FIELD_INVENTORY_CACHE_TIMEOUT, 600); // 10 minute default ttl
        // A missing severity reads as 0 through optInt, unlike the cache timeout, which has its
        // own fallback.
        int errorSeverityLevel = jsonObject.optInt(FIELD_ERROR_SEVERITY_LEVEL);
        String errorReportingEndpoint = Utils.optString(jsonObject, FIELD_ERROR_REPORTING_ENDPOINT);

        // Delegates to Utils.getValidatedUrlString with the key, a string made of the configured
        // base URL plus "trackings/", and the API helper taken from the DependencyHolder
        // singleton.
        String trackingUrl = Utils.getValidatedUrlString(
                jsonObject,
                FIELD_TRACKING_URL,
                DraraTixProperties.getBaseUrl() + "trackings/",
                DependencyHolder.getInstance().getApiHelper()
        );

        //Return the complete response from the offers_available call
        return new OffersAvailableResponse(offers, requiredInfo, offersToPreload, uiComponents, inventoryCacheTimeoutInSeconds, errorSeverityLevel, errorReportingEndpoint, trackingUrl);
    }

    @Deprecated
    public static JSONObject toJson(OffersAvailableResponse offersAvailableResponse) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray offersAvailableJsonArray = new JSONArray();
        offersAvailableJsonArray.put(Offer.toJson(offersAvailableResponse.getOffer()));
        jsonObject.put(FIELD_OFFERS_AVAILABLE, offersAvailableJsonArray);
        jsonObject.put(FIELD_REQUIRED_INFORMATION, offersAvailableResponse.requiredInformation);
        jsonObject.put(FIELD_OFFERS_TO_PRELOAD, offersAvailableResponse.offersToPreload);
        jsonObject.put(FIELD_UI_COMPONENTS, offersAvailableResponse.uiComponents);
        jsonObject.put(FIELD_INVENTORY_CACHE_TIMEOUT, offersAvailableResponse.inventoryCacheTimeoutInSecs);
        jsonObject.put(FIELD_ERROR_SEVERITY_LEVEL, offersAvailableResponse.errorSeverityLevel);
        jsonObject.put(FIELD_ERROR_REPORTING_ENDPOINT, offersAvailableResponse.errorReportingEndpoint);
        jsonObject.put(FIELD_TRACKING_URL, offersAvailableResponse.trackingUrl);
        return jsonObject;
    }

    /**
     * Logs one verbose line per requirement as name and type; a null list logs a single notice,
     * while an empty list logs nothing.
     */
    public final void logRequiredInformation() {
        if (requiredInformation == null) {
            DraraTixLog.v("No requiredInformation");
            return;
        }

        for (int i = 0; i < requiredInformation.size(); i++) {
            Requirement requirement = requiredInformation.get(i);
            DraraTixLog.v("Requires " + requirement.name + " : " + requirement.type);
        }
    }

    /**
     * Returns the first offer only, or null when the list is null or empty, so callers must handle
     * null.
     */
    public final Offer getOffer() {
        if (offers != null && offers.size() > 0) {
            return offers.get(0);
        } else {
            return null;
        }
    }
}
