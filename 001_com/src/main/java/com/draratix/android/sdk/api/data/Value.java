package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * A labelled value that a requirement can take.
 */
public final class Value {
    /**
     * The keys are capitalised to match the Requirement payload. They are public, unlike the keys
     * in the other classes.
     */
    public static final String FIELD_LABEL = "Label";
    public static final String FIELD_VALUE = "Value";

    @SerializedName(FIELD_LABEL)
    private final String label;
    @SerializedName(FIELD_VALUE)
    private final String value;

    /**
     * Both fields are stored unchanged. A null label or value is allowed and is returned as is.
     */
    public Value(String label, String value) {
        this.label = label;
        this.value = value;
    }

    /**
     * @return The human-readable label for the value.
     */
    public final String getLabel() {
        return label;
    }

    /**
     * @return The value itself.
     */
    public final String getValue() {
        return value;
    }
}
