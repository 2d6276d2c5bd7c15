/*
 * Parses a JSON object with capitalised "Label" and "Value" keys into an immutable label and value
 * pair; both keys are required, because getString throws JSONException when either is missing.
 */
package com.draratix.android.sdk.api.data;

import org.json.JSONException;
import org.json.JSONObject;

public final class Value {

    public static final String FIELD_VALUE = "Value";
    public static final String FIELD_LABEL = "Label";

    public final String label;
    public final String value;

    public static Value fromJson(final String json) throws JSONException {
        final JSONObject valueJson = new JSONObject(json);
        return new Value(valueJson.getString(FIELD_LABEL),
                valueJson.getString(FIELD_VALUE));
    }

    public Value(final String label, final String value) {
        this.label = label;
        this.value = value;
    }

}
