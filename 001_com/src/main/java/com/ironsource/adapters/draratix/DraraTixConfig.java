/*
 * Declares the DraraTix settings checked by the mediation base class: propertyId, distributorId
 * and requestUrl are mandatory, and maxAdsPerSession and maxAdsPerIteration are optional.
 * validateMandatoryField requires propertyId and distributorId to be non-empty strings and adds no
 * further check for any other key, including requestUrl. The getters read the two ids from the
 * rewarded-video settings that DraraTixAdapter passes to the DraraTix helper.
 */
package com.ironsource.adapters.draratix;

import com.ironsource.mediationsdk.config.AbstractAdapterConfig;
import com.ironsource.mediationsdk.config.ConfigValidationResult;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Class to verify required HMX configuration parameters and expose them.
 */
public class DraraTixConfig extends AbstractAdapterConfig {

    public static final String PROVIDER_NAME = "DraraTix";
    private final String KEY_PROPERTY_ID = "propertyId";
    private final String KEY_DISTRIBUTOR_ID = "distributorId";

    DraraTixConfig() {
        super(PROVIDER_NAME);
    }

    public String getPropertyId() {
        // optString returns an empty string when the key is missing, so this never returns null.
        return mProviderSettings.getRewardedVideoSettings().optString(KEY_PROPERTY_ID);
    }

    public String getDistributorId() {
        return mProviderSettings.getRewardedVideoSettings().optString(KEY_DISTRIBUTOR_ID);
    }

    /**
     * Delegates to the base-class limit; DraraTixAdapter exposes it as getMaxRVAdsPerIteration.
     */
    int getMaxAdsPerIteration() {
        return getMaxRVAdsPerIterationToPresent();
    }

    @Override
    protected ArrayList<String> initializeMandatoryFields() {
        ArrayList<String> mandatoryFields = new ArrayList<>();
        mandatoryFields.add(KEY_PROPERTY_ID);
        mandatoryFields.add(KEY_DISTRIBUTOR_ID);
        mandatoryFields.add("requestUrl");
        return mandatoryFields;
    }

    @Override
    protected ArrayList<String> initializeOptionalFields() {
        ArrayList<String> optionalFields = new ArrayList<>();
        optionalFields.add("maxAdsPerSession");
        optionalFields.add("maxAdsPerIteration");
        return optionalFields;
    }

    @Override
    protected void validateOptionalField(JSONObject settings, String key,
                                         ConfigValidationResult result) {
        // no optional fields to validate
    }

    @Override
    protected void validateMandatoryField(JSONObject settings, String extraKey,
                                          ConfigValidationResult result) {
        try {
            // A missing key yields an empty string, which validateNonEmptyString then rejects.
            String fieldVal = settings.optString(extraKey);
            if (KEY_DISTRIBUTOR_ID.equals(extraKey)) {
                validateNonEmptyString(KEY_DISTRIBUTOR_ID, fieldVal, result);
            } else if (KEY_PROPERTY_ID.equals(extraKey)) {
                validateNonEmptyString(KEY_PROPERTY_ID, fieldVal, result);
            }
        } catch (Throwable e) {
            // Any throwable during the check marks this key invalid instead of propagating.
            result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(extraKey, PROVIDER_NAME, null));
        }
    }

    @Override
    protected void adapterPostValidation(JSONObject settings, ConfigValidationResult result) {
        // no post validation rules
    }
}
