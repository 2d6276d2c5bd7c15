package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Set of requirements for the current offer.
 */
public final class Requirement {
    /**
     * Constant names must match the JSON strings exactly, since Gson maps enum values by name
     * unless they are annotated. An unknown type string leaves the field null.
     */
    public enum Type {
        Date,
        SingleSelectSet
    }

    /**
     * These keys are capitalised, unlike the snake_case keys of the other payload classes, so they
     * must match the server's casing exactly.
     */
    private static final String FIELD_NAME = "Name";
    private static final String FIELD_TITLE = "Title";
    private static final String FIELD_TYPE = "Type";
    private static final String FIELD_VALUES = "Values";
    private static final String FIELD_VERSION = "Version";
    private static final String FIELD_PACKAGE = "Package";
    private static final String FIELD_FEATURE = "Feature";

    @SerializedName(FIELD_NAME)
    private final String name;
    @SerializedName(FIELD_TITLE)
    private final String title;
    @SerializedName(FIELD_PACKAGE)
    private final String thePackage;
    @SerializedName(FIELD_FEATURE)
    private final String feature;
    @SerializedName(FIELD_TYPE)
    private final Type type;
    /**
     * This is stored as a double, so a comparison against an integer SDK level has to convert or
     * truncate it first.
     */
    @SerializedName(FIELD_VERSION)
    private final double version;
    @SerializedName(FIELD_VALUES)
    private final List<Value> values;

    /**
     * @param name        The name that identifies the type of requirement
     * @param title       The human-readable title of the requirement.
     * @param thePackage  The Android package that the requirement refers to.
     * @param feature     The device feature that the requirement checks for.
     * @param type        The type of the requirement.
     * @param version     The Android SDK version that the requirement is checking for.
     * @param values      The values of the requirement.
     */
    public Requirement(String name, String title, String thePackage, String feature, Type type,
                       double version, List<Value> values) {
        // Nothing here is validated or copied. The values list is kept by reference, so the
        // caller's later changes show through getValues().
        this.name = name;
        this.title = title;
        this.thePackage = thePackage;
        this.feature = feature;
        this.type = type;
        this.version = version;
        this.values = values;
    }

    /**
     * @return The name that identifies the type of requirement.
     */
    public final String getName() {
        return name;
    }

    /**
     * @return The human-readable title of the requirement.
     */
    public final String getTitle() {
        return title;
    }

    /**
     * @return The type of the requirement.
     */
    public final Type getType() {
        return type;
    }

    /**
     * @return The values of the requirement.
     */
    public final List<Value> getValues() {
        return values;
    }

    /**
     * @return The Android SDK version that the requirement is checking for.
     */
    public final double getVersion() {
        return version;
    }

    /**
     * @return The Android package that the requirement refers to.
     */
    public final String getPackage() {
        // The field is named thePackage because "package" is a reserved word in Java.
        return thePackage;
    }

    /**
     * @return The device feature that the requirement checks for.
     */
    public final String getFeature() {
        return feature;
    }
}
