/*
 * Immutable content for the case where there is no offer: a title, its colour as raw text, its
 * size, and a list of background images, built from JSON by fromJson.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NoOffer entity.
 */
public final class NoOffer {

    private static final String FIELD_TITLE = "title";
    private static final String FIELD_TITLE_COLOR = "title_color";
    private static final String FIELD_TITLE_SIZE = "title_size";
    private static final String FIELD_BACKGROUND_IMAGE = "background_image";

    public final String title;
    public final String titleColor;
    public final int titleSize;
    public final List<ImageWrapper> backgroundImage;

    public static NoOffer fromJson(final String value) throws JSONException {
        JSONObject json = new JSONObject(value);
        // The list comes from ImageWrapper.fromJsonArray, so it is empty, not null, when
        // background_image is missing, and elements without an image are dropped.
        List<ImageWrapper> backgroundImage = ImageWrapper.fromJsonArray(json.optJSONArray(FIELD_BACKGROUND_IMAGE));
        String title = Utils.optString(json, FIELD_TITLE);
        String titleColor = Utils.optString(json, FIELD_TITLE_COLOR);
        // optInt accepts a number or a numeric string such as "18"; a missing or non-numeric value
        // gives 0.
        int titleSize = json.optInt(FIELD_TITLE_SIZE);

        return new NoOffer(title, titleColor, titleSize, backgroundImage);
    }

    public NoOffer(String title, String titleColor, int titleSize, List<ImageWrapper> backgroundImage) {
        this.title = title;
        this.titleColor = titleColor;
        this.titleSize = titleSize;
        this.backgroundImage = backgroundImage;
    }
}
