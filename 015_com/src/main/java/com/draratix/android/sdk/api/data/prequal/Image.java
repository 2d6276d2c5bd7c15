package com.draratix.android.sdk.api.data.prequal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data class that corresponds to the information on the logo image displayed in the loading screen
 * received to a prequal request.
 */
public final class Image {
    /** The URL of the logo image. */
    public String portraitUrl;
    /** The height of the logo image. */
    public int height;
    /** The width of the logo image. */
    public int width;

    /** Token for the field name in the prequal request for the portraitUrl. */
    static final String FIELD_PORTRAITURL = "portrait_url";
    /** Token for the field name in the prequal request for the height of the image. */
    static final String FIELD_HEIGHT = "height";
    /** Token for the field name in the prequal request for the width of the image. */
    static final String FIELD_WIDTH = "width";
    /** Token for the field name in the prequal request for the image object. */
    static final String FIELD_IMAGE = "image";

    /** Default value for the height. */
    static final int DEFAULT_HEIGHT = 15;
    /** Default value for the width. */
    static final int DEFAULT_WIDTH  = 15;

    private Image(String portraitUrl, int height, int width) {
        this.portraitUrl = portraitUrl;
        this.height = height;
        this.width = width;
    }

    /**
     * A null object gives null, so a Footer's image may be null. A present object always yields an
     * image.
     */
    public static Image fromJSON (JSONObject maybeObject) throws JSONException {
        if (maybeObject == null)
            return null;
        else {
            // The null fallback makes a missing "portrait_url" stay null rather than empty. A
            // missing height or width defaults to 15 each.
            return new Image(
                    maybeObject.optString(FIELD_PORTRAITURL, null),
                    maybeObject.optInt(FIELD_HEIGHT, DEFAULT_HEIGHT),
                    maybeObject.optInt(FIELD_WIDTH, DEFAULT_WIDTH)
            );
        }
    }

}
