package com.draratix.android.sdk.api.data;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Keeps information about a requirement: what to display for viewers,
 * how it is to be completed, and the id of the view bound to it.
 */
public class Requirement implements Serializable, FromJson {
    /**
     * Changing this constant makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1738446101073521215L;

    private String name;
    /**
     * Not read from JSON; the caller assigns it after inflate, through setViewId.
     */
    private int viewId;
    private String title;
    private String type;
    private List<Value> values;
    /**
     * Filled by optDouble, so it is NaN when "Version" is missing or not a number.
     */
    private double version;
    /**
     * Named thePackage because "package" is a Java keyword; it maps to the "Package" JSON key.
     */
    private String thePackage;
    private String feature;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Value> getValues() {
        return values;
    }

    public void setValues(List<Value> values) {
        this.values = values;
    }

    public double getVersion() {
        return version;
    }

    public String getPackage() {
        return thePackage;
    }

    public String getFeature() {
        return feature;
    }

    @Override
    public void inflate(String jsonString) {
        // Unlike the other data classes, keys here are capitalised ("Name", "Title", ...), so a
        // lower-case key in the JSON is ignored and the field becomes an empty string.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            this.name = jsonObject.optString("Name");
            this.title = jsonObject.optString("Title");
            this.type = jsonObject.optString("Type");
            this.values = DataUtils.inflateArray(jsonObject, "Values", Value.class);
            this.version = jsonObject.optDouble("Version");
            this.thePackage = jsonObject.optString("Package");
            this.feature = jsonObject.optString("Feature");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
