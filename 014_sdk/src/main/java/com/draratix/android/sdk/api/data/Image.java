/*
 * An immutable image with its placement, parsed from JSON. Absent integer keys read as 0 and an
 * absent scale reads as NaN. getScale and isTiled turn those raw values into the values callers
 * use.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class Image {
    private static final String FIELD_URL = "url";
    private static final String FIELD_WIDTH = "width";
    private static final String FIELD_HEIGHT = "height";
    private static final String FIELD_X = "x";
    private static final String FIELD_Y = "y";
    private static final String FIELD_TILED = "tiled";
    private static final String FIELD_SCALE = "scale";

    /**
     * density is set inline and neither the constructor nor fromJson changes it, so every instance
     * has "low".
     */
    public final String url, density = "low";
    public final int width, height, x, y, tiled;
    public final float scale;

    public static Image fromJson(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        String url = Utils.optString(jsonObject, FIELD_URL);
        int width = jsonObject.optInt(FIELD_WIDTH);
        int height = jsonObject.optInt(FIELD_HEIGHT);
        int x = jsonObject.optInt(FIELD_X);
        int y = jsonObject.optInt(FIELD_Y);
        int tiled = jsonObject.optInt(FIELD_TILED);
        // optDouble returns NaN for a missing key, and the float cast keeps it as NaN.
        float scale = (float) jsonObject.optDouble(FIELD_SCALE);

        return new Image(url, width, height, x, y, tiled, scale);
    }

    public Image(String url, int width, int height, int x, int y, int tiled, float scale) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.tiled = tiled;
        this.scale = scale;
    }

    public final float getScale() {
        // NaN > 0 is false, so a missing scale gives 1. Zero or negative values also give 1, while
        // 2.5 stays 2.5.
        return scale > 0 ? scale : 1;
    }

    public final boolean isTiled() {
        // Only exactly 1 counts as tiled. A value of 2 or -1 gives false.
        return tiled == 1;
    }
}
