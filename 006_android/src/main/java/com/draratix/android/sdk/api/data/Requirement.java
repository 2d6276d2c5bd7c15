/*
 * Parses one entry of the required_information array into a name, title, package, feature,
 * version, a type limited to the Type enum, and a list of Value entries built by Value.fromJson.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Requirement {

    private static final String FIELD_NAME = "Name";
    private static final String FIELD_TITLE = "Title";
    private static final String FIELD_TYPE = "Type";
    private static final String FIELD_VALUES = "Values";
    private static final String FIELD_VERSION = "Version";
    private static final String FIELD_PACKAGE = "Package";
    private static final String FIELD_FEATURE = "Feature";

    public final String name;
    public final String title;
    public final String thePackage;
    public final String feature;
    public final Type type;
    /**
     * Read with optDouble, so a missing Version becomes NaN, not 0; test it with Double.isNaN,
     * since NaN never equals itself.
     */
    public final double version;
    public final List<Value> values;

    public Requirement(String name, String title, String thePackage, String feature, Type type, double version, List<Value> values) {
        this.name = name;
        this.title = title;
        this.thePackage = thePackage;
        this.feature = feature;
        this.type = type;
        this.version = version;
        this.values = values;
    }

    public static Requirement fromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        String name = Utils.optString(obj, FIELD_NAME);
        String title = Utils.optString(obj, FIELD_TITLE);
        // Type.valueOf is case-sensitive and throws on an unknown or missing type, which is
        // reported as the declared JSONException.
        Type type;
        try {
            type = Type.valueOf(Utils.optString(obj, FIELD_TYPE));
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new JSONException("Unknown requirement type: " + Utils.optString(obj, FIELD_TYPE));
        }
        String thePackage = Utils.optString(obj, FIELD_PACKAGE);
        String feature = Utils.optString(obj, FIELD_FEATURE);
        double version = obj.optDouble(FIELD_VERSION);
        // Always non-null: a missing or non-array Values key leaves it empty.
        List<Value> values = new ArrayList<>();
        final JSONArray jsonValues = obj.optJSONArray(FIELD_VALUES);
        if (jsonValues != null) {
            for (int i = 0; i < jsonValues.length(); i++) {
                values.add(Value.fromJson(jsonValues.get(i).toString()));
            }
        }

        return new Requirement(name, title, thePackage, feature, type, version, values);
    }

    /**
     * Constant names must match the Type text exactly, e.g. "Date" parses but "date" makes
     * fromJson throw; a new type is accepted only once a constant is added here.
     */
    public enum Type {
        Date,
        SingleSelectSet
    }
}
