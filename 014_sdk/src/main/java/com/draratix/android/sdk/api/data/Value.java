package com.draratix.android.sdk.api.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A label/value pair.
 *
 */
public final class Value {
    public static final String FIELD_LABEL = "Label";
    public static final String FIELD_VALUE = "Value";
    public final String label;
    public final String value;

    /**
     * Parses a Value instance from a json string.
     *
     * @param json The instance of Value as a json string.
     * @return The deserialized Value instance
     * @throws JSONException If the json can not be properly deserialized
     */
    public static Value fromJson(String json) throws JSONException {
        // Both keys are required and case sensitive ("Label", "Value"). getString throws
        // JSONException if either is missing.
        JSONObject jsonObj = new JSONObject(json);
        return new Value(jsonObj.getString(FIELD_LABEL), jsonObj.getString(FIELD_VALUE));
    }

    public Value(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
