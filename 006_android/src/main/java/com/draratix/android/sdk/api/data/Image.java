/*
 * Immutable description of one image (URL, size, position, tiling flag and scale) parsed from a
 * JSON object. Missing integer keys become 0, while a missing scale becomes NaN; getScale turns
 * any scale not above zero into 1.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image entity.
 */
public final class Image {

    public final String url;
    public final int width;
    public final int height;
    public final int x;
    public final int y;
    public final int tiled;
    public final float scale;
    public final String density;

    private static final String FIELD_URL = "url";
    private static final String FIELD_WIDTH = "width";
    private static final String FIELD_HEIGHT = "height";
    private static final String FIELD_X = "x";
    private static final String FIELD_Y = "y";
    private static final String FIELD_TILED = "tiled";
    private static final String FIELD_SCALE = "scale";

    public static Image fromJson(final String value) throws JSONException {
        JSONObject json = new JSONObject(value);
        String url = Utils.optString(json, FIELD_URL);
        int width = json.optInt(FIELD_WIDTH);
        int height = json.optInt(FIELD_HEIGHT);
        int x = json.optInt(FIELD_X);
        int y = json.optInt(FIELD_Y);
        int tiled = json.optInt(FIELD_TILED);
        // optDouble gives NaN when the key is absent, and NaN survives the float cast.
        float scale = (float) json.optDouble(FIELD_SCALE);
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
        // density is not read from JSON; this single constructor gives every instance "low".
        this.density = "low";
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public final float getScale() {
        // NaN > 0 is false, so an absent scale and a scale of 0 both give 1.0f, while 2.5f is
        // returned unchanged.
        return scale > 0.0f ? scale : 1.0f;
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public final boolean isTiled() {
        // Only the value 1 counts as tiled; 0, 2 and -1 all give false.
        return tiled == 1;
    }
}
