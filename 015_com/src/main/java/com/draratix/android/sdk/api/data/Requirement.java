/*
 * Parses one required-information entry into an immutable record with a name, title, type,
 * package, feature, version, selectable values, and an optional hint and numeric bounds. The JSON
 * keys are capitalised, unlike the snake_case keys elsewhere in this package. A birthdate request
 * is rewritten into an age question before construction.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Requirement {

    public static Requirement fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        String name = Utils.optString(json, FIELD_NAME);
        String title = Utils.optString(json, FIELD_TITLE);
        Type type;
        try {
            // valueOf is case-sensitive and throws NullPointerException for a null name. A missing
            // Type, or a spelling such as "date", therefore lands in the catch and is rethrown as
            // JSONException, which fails the whole OffersAvailableResponse parse.
            type = Type.valueOf(Utils.optString(json, FIELD_TYPE));
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new JSONException("Unknown requirement type: " + Utils.optString(json, FIELD_TYPE));
        }
        String thePackage = Utils.optString(json, FIELD_PACKAGE);
        String feature = Utils.optString(json, FIELD_FEATURE);
        // optDouble yields NaN, not 0, when Version is missing or not numeric.
        double version = json.optDouble(FIELD_VERSION);
        Integer min = null;
        Integer max = null;
        String hint = null;
        List<Value> values = new ArrayList<Value>();

        // Each value is re-serialized and parsed by Value.fromJson, and a missing Values key
        // leaves an empty list.
        JSONArray valuesJson = json.optJSONArray(FIELD_VALUES);
        if (valuesJson != null) {
            for (int i = 0; i < valuesJson.length(); i++) {
                values.add(Value.fromJson(valuesJson.get(i).toString()));
            }
        }

        // A date-of-birth requirement is turned into an age entry.
        if (type == Type.Date &&
            name != null &&
            name.equals("dob") &&
            title != null &&
            title.equals("Birthdate")) {
            // All four conditions must match exactly, including case, and any other Date
            // requirement keeps a null hint, min and max. For Name dob and Title Birthdate, the
            // result asks for an age from 1 to 117.
            name = "age";
            type = Type.NaturalNumber;
            title = "Age";
            hint = "Enter your age";
            min = 1;
            max = 117;
        }

        return new Requirement(name, title, thePackage, feature, type, version, values, hint, min, max);
    }

    public enum Type {
        Date,
        SingleSelectSet,
        NaturalNumber
    }

    private static final String FIELD_NAME = "Name";
    private static final String FIELD_TITLE = "Title";
    private static final String FIELD_TYPE = "Type";
    private static final String FIELD_VALUES = "Values";
    private static final String FIELD_VERSION = "Version";
    private static final String FIELD_PACKAGE = "Package";
    private static final String FIELD_FEATURE = "Feature";

    public final String name;
    public final String title;
    public final List<Value> values;
    public final Type type;
    public final String thePackage;
    public final String feature;
    public final double version;
    public final Integer min;
    public final Integer max;
    public final String hint;

    public Requirement(String name, String title, String thePackage, String feature, Type type, double version, List<Value> values, String hint, Integer min, Integer max) {
        this.name = name;
        this.title = title;
        this.thePackage = thePackage;
        this.feature = feature;
        this.type = type;
        this.version = version;
        this.values = values;
        this.hint = hint;
        this.min = min;
        this.max = max;
    }
}
