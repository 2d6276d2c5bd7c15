/*
 * Parses the whole offers-available reply: the list of offers, required user information, offers
 * to preload, optional UI components, a cache timeout, an error severity level and two endpoint
 * URLs. fromJson builds each list element by re-serializing it and handing the text to that
 * element class's own fromJson, so one bad element throws JSONException for the whole reply. The
 * constructor derives two flags from the parsed parts, and getOffer exposes only the first offer.
 * The deprecated toJson writes a reply back out around that single offer.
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

    public static OffersAvailableResponse fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);

        // Each list starts empty and stays empty when its key is absent, so a parsed response
        // never holds a null list. Only the no-argument constructor leaves them null.
        List<Offer> offers = new ArrayList<Offer>();
        JSONArray offersJson = json.optJSONArray(FIELD_OFFERS_AVAILABLE);
        if (offersJson != null) {
            for (int i = 0; i < offersJson.length(); i++) {
                // get(i).toString() turns the element back into text because Offer.fromJson takes
                // a string and parses it anew. An element that is not an object fails there with
                // JSONException.
                offers.add(Offer.fromJson(offersJson.get(i).toString()));
            }
        }

        List<Requirement> requiredInformation = new ArrayList<Requirement>();
        JSONArray requiredInformationJson = json.optJSONArray(FIELD_REQUIRED_INFORMATION);
        if (requiredInformationJson != null) {
            for (int i = 0; i < requiredInformationJson.length(); i++) {
                requiredInformation.add(Requirement.fromJson(requiredInformationJson.get(i).toString()));
            }
        }
        List<OfferToPreload> offersToPreload = new ArrayList<OfferToPreload>();
        JSONArray offersToPreloadJson = json.optJSONArray(FIELD_OFFERS_TO_PRELOAD);
        if (offersToPreloadJson != null) {
            for (int i = 0; i < offersToPreloadJson.length(); i++) {
                offersToPreload.add(OfferToPreload.fromJson(offersToPreloadJson.get(i).toString()));
            }
        }
        // Unlike the lists, uiComponents is null when ui_components is absent, which also makes
        // hasLoadingScreen false.
        UiComponents uiComponents = null;
        JSONObject uiComponentsJson = json.optJSONObject(FIELD_UI_COMPONENTS);
        if (uiComponentsJson != null) {
            uiComponents = UiComponents.fromJson(uiComponentsJson.toString());
        }
        // Without inventory_cache_timeout_in_seconds the cache timeout is 600 seconds.
        // error_severity_level defaults to 0. Both endpoints fall back to paths under
        // DraraTixProperties.getBaseUrl().
        int inventoryCacheTimeoutInSecs = json.optInt(FIELD_INVENTORY_CACHE_TIMEOUT, 600); // default to 600 seconds
        int errorSeverityLevel = json.optInt(FIELD_ERROR_SEVERITY_LEVEL);
        // Both URLs use the ApiHelper from the data-package DependencyHolder, which is null until
        // setApiHelper has run.
        String errorReportingEndpoint = Utils.getValidatedUrlString(json, FIELD_ERROR_REPORTING_ENDPOINT, DraraTixProperties.getBaseUrl() + "client_error_captures/create", DependencyHolder.getInstance().getApiHelper());
        String trackingUrl = Utils.getValidatedUrlString(json, FIELD_TRACKING_URL, DraraTixProperties.getBaseUrl() + "trackings/", DependencyHolder.getInstance().getApiHelper());
        return new OffersAvailableResponse(offers, requiredInformation, offersToPreload, uiComponents, inventoryCacheTimeoutInSecs, errorSeverityLevel, errorReportingEndpoint, trackingUrl);
    }

    private static final String FIELD_OFFERS_AVAILABLE = "offers_available";
    private static final String FIELD_REQUIRED_INFORMATION = "required_information";
    private static final String FIELD_OFFERS_TO_PRELOAD = "offers_to_preload";
    private static final String FIELD_UI_COMPONENTS = "ui_components";
    private static final String FIELD_INVENTORY_CACHE_TIMEOUT = "inventory_cache_timeout_in_seconds";
    private static final String FIELD_ERROR_SEVERITY_LEVEL = "error_severity_level";
    private static final String FIELD_ERROR_REPORTING_ENDPOINT = "error_reporting_endpoint";
    private static final String FIELD_TRACKING_URL = "tracking_url";

    public final List<OfferToPreload> offersToPreload;
    public final List<Requirement> requiredInformation;
    public final UiComponents uiComponents;
    public final boolean hasRequiredInformation;
    public final boolean hasLoadingScreen;
    public final int inventoryCacheTimeoutInSecs;
    public final int errorSeverityLevel;
    public final String errorReportingEndpoint;

    public final List<Offer> offers;
    /**
     * Not final, and only the eight-argument constructor sets it; the seven-argument one leaves it
     * null.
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
        // Computed once here, so later changes to the list do not update it. An empty list counts
        // as having no requirements.
        this.hasRequiredInformation = requiredInformation != null && requiredInformation.size() > 0;
        this.hasLoadingScreen = uiComponents != null && uiComponents.webLoadingScreen != null;
    }

    public OffersAvailableResponse(List<Offer> offers, List<Requirement> requiredInformation, List<OfferToPreload> offersToPreload, UiComponents uiComponents, int inventoryCacheTimeoutInSecs, int errorSeverityLevel, String errorReportingEndpoint, String trackingUrl) {
        this(offers, requiredInformation, offersToPreload, uiComponents, inventoryCacheTimeoutInSecs, errorSeverityLevel, errorReportingEndpoint);
        this.trackingUrl = trackingUrl;
    }

    public OffersAvailableResponse() {
        // Produces an empty reply: there are no offers, so getOffer returns null, both flags are
        // false, and the timeout and severity level are zero rather than the 600 that fromJson
        // would default to.
        this(null, null, null, null, 0, 0, null, null);
    }


    public final void logRequiredInformation() {
        // A null list logs one line, while an empty list logs nothing at all.
        if (requiredInformation == null) {
            DraraTixLog.v("No requiredInformation");
        } else {
            for (int requirementsIndex = 0; requirementsIndex < requiredInformation.size(); requirementsIndex++) {
                Requirement requirement = requiredInformation.get(requirementsIndex);
                DraraTixLog.v("Requires " + requirement.name + " : " + requirement.type);
            }
        }
    }

    /**
     * Any offers after the first are ignored here, and null is returned for a null or empty list.
     */
    public final Offer getOffer() {
        if ( offers != null && offers.size() > 0 ) {
            return offers.get(0);
        }
        return null;
    }


    /**
     * Serializes the given response to JSON.
     *
     * @param offersAvailableResponse the cached {@link OffersAvailableResponse}
     * @return JSONObject
     * @throws JSONException
     */
    @Deprecated
    public static JSONObject toJson(OffersAvailableResponse offersAvailableResponse) throws JSONException {

        JSONObject offersAvailableJson = new JSONObject();
        JSONArray offersJsonArray = new JSONArray();
        // Only the first offer is serialized, so a reply with several offers comes back with a
        // one-element offers_available array.
        JSONObject offerJson = Offer.toJson(offersAvailableResponse.getOffer());

        offersJsonArray.put(offerJson);

        offersAvailableJson.put(FIELD_OFFERS_AVAILABLE, offersJsonArray);
        // The lists and uiComponents are passed to put as they are, with no per-element toJson
        // like the one used for the offer.
        offersAvailableJson.put(FIELD_REQUIRED_INFORMATION, offersAvailableResponse.requiredInformation);
        offersAvailableJson.put(FIELD_OFFERS_TO_PRELOAD, offersAvailableResponse.offersToPreload);
        offersAvailableJson.put(FIELD_UI_COMPONENTS, offersAvailableResponse.uiComponents);
        offersAvailableJson.put(FIELD_INVENTORY_CACHE_TIMEOUT, offersAvailableResponse.inventoryCacheTimeoutInSecs);
        offersAvailableJson.put(FIELD_ERROR_SEVERITY_LEVEL, offersAvailableResponse.errorSeverityLevel);
        offersAvailableJson.put(FIELD_ERROR_REPORTING_ENDPOINT, offersAvailableResponse.errorReportingEndpoint);
        offersAvailableJson.put(FIELD_TRACKING_URL, offersAvailableResponse.trackingUrl);

        return offersAvailableJson;
    }

}
