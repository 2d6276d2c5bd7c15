package com.draratix.android.sdk.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

/**
 * Represents a single label/value pair.
 *
 */
@SuppressWarnings("PMD.ImmutableField")
public final class Value implements Parcelable {
    /**
     * These keys are the JSON names both fields are serialized under; renaming them changes the
     * wire format.
     */
    public static final String FIELD_LABEL = "Label";
    public static final String FIELD_VALUE = "Value";

    // INSTANCE VARIABLES ------------------------------------------------------

    // label of the pair
    @SerializedName(FIELD_LABEL)
    private final String label;

    // value of the pair
    @SerializedName(FIELD_VALUE)
    private final String value;

    // INITIALIZATION ----------------------------------------------------------

    /**
     * Constructor used by {@link Parcelable}'s {@link #CREATOR} to re-create
     * Value objects that have been passed as {@link Intent} extras.
     *
     * @param in the {@link Parcel} belonging to the object
     */
    public Value(Parcel in) {
        // Fields are read in the same order writeToParcel writes them, label then value; swapping
        // either side silently exchanges the two strings.
        label = Utils.readStringFromParcel(in);
        value = Utils.readStringFromParcel(in);
    }

    /**
     * Canonical constructor. Creates new instance of an Value given its fields.
     *
     * @param label value's label
     * @param value value's value
     */
    public Value(final String label, final String value) {
        this.label = label;
        this.value = value;
    }

    // PARCELABLE IMPLEMENTATION -----------------------------------------------

    /** {@inheritDoc} */
    @Override
    public int describeContents() {
        // this Parcelable does not contain any Parcelable fields
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor: label first, then value.
        Utils.writeStringToParcel(dest, label);
        Utils.writeStringToParcel(dest, value);
    }

    /** Used to instantiate using our {@link #Value(Parcel) Parcel constructor}. */
    public static final Creator<Value> CREATOR = new Creator<Value>() {

        /** {@inheritDoc} */
        @Override
        public Value createFromParcel(Parcel source) {
            return new Value(source);
        }

        /** {@inheritDoc} */
        @Override
        public Value[] newArray(final int size) {
            return new Value[size];
        }
    };

    // BASE METHOD IMPLEMENTATION ----------------------------------------------

    /** {@inheritDoc} */
    @Override
    public boolean equals(final Object other) {

        // same references
        if (this == other) {
            return true;
        }

        // in `other` is not an instance of Value
        if (!(other instanceof Value)) {
            return false;
        }

        final Value value = (Value) other;

        // Uses TextUtils.equals so a null label or value equals another null instead of throwing;
        // hashCode is not overridden, so equal instances may still hash differently.
        return TextUtils.equals(value.getLabel(), label)
                && TextUtils.equals(value.getValue(), this.value);

    }

    // GETTERS -----------------------------------------------------------------

    /** @return {@link #label} */
    public String getLabel() {
        return label;
    }

    /** @return {@link #value} */
    public String getValue() {
        return value;
    }
}
