package com.draratix.android.sdk.api.data.prequal;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data class that corresponds to the information on the border of the loading screen received to a prequal request.
 */
public class Border {

    /** The color of the border. */
    public final String borderColor;
    /** The width of the border. */
    public final Integer borderWidth;

    /** Token for the default value for the color of the border. */
    private static final String DEFAULT_BORDERCOLOR = "000000FF";
    /** Token for the default value for the width of the border. */
    private static final Integer DEFAULT_BORDERWIDTH = 0;

    /** Token for the field name in the prequal request for the border color. */
    static final String FIELD_BORDERCOLOR = "border_color";
    /** Token for the field name in the prequal request for the border width. */
    static final String FIELD_BORDERWIDTH = "border_width";
    /** Token for the field name in the prequal request for the border. */
    static final String FIELD_BORDER = "border";

    private Border(String borderColor, Integer borderWidth) {
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    /**
     * Builds a border from the "border" object. A null object gives the default border. Missing
     * fields each fall back to their own default, so a partial object still yields a full border.
     */
    public static Border fromJSON(@Nullable JSONObject maybeObject) throws JSONException {
        if (maybeObject == null)
            return defaultBorder();
        else {
            String borderColor = maybeObject.optString(FIELD_BORDERCOLOR, DEFAULT_BORDERCOLOR);
            // optInt also accepts a numeric string or a double, truncating it, so 2.9 becomes 2. A
            // non-numeric value falls back to 0.
            Integer borderWidth = maybeObject.optInt(FIELD_BORDERWIDTH, DEFAULT_BORDERWIDTH);
            return new Border(borderColor, borderWidth);
        }
    }

    /**
     * A new instance on every call. The fields are final, so callers can't change the values it
     * holds.
     */
    public static Border defaultBorder() {
        return new Border(DEFAULT_BORDERCOLOR, DEFAULT_BORDERWIDTH);
    }

}
