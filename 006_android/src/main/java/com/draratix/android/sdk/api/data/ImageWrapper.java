/*
 * Parses objects of the form {"image": {...}} into wrappers around an Image, either one at a time
 * or from a JSON array. fromJsonArray reparses each element from its text form and keeps only
 * elements that produce a wrapper, so the list it returns has no null entries.
 */
package com.draratix.android.sdk.api.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ImageWrapper entity.
 */
public final class ImageWrapper {

    private static final String FIELD_IMAGE = "image";

    public final Image image;

    /**
     * A null array yields an empty list, not null, so callers can iterate without a check.
     */
    public static List<ImageWrapper> fromJsonArray(JSONArray jsonImages) throws JSONException {
        List<ImageWrapper> images = new ArrayList<>();
        if (jsonImages != null) {
            for (int i = 0; i < jsonImages.length(); i++) {
                // A non-object element, such as a number, makes new JSONObject throw, and that
                // exception aborts the whole list.
                ImageWrapper wrapper = ImageWrapper.fromJson(jsonImages.get(i).toString());
                // An element without an image is skipped.
                if (wrapper != null) {
                    images.add(wrapper);
                }
            }
        }
        return images;
    }

    public static ImageWrapper fromJson(final String value) throws JSONException {
        if (value == null) {
            return null;
        }
        JSONObject json = new JSONObject(value);
        JSONObject jsonImage = json.optJSONObject(FIELD_IMAGE);
        // When "image" is missing or is not an object, the result is null instead of an exception.
        return jsonImage != null ? new ImageWrapper(Image.fromJson(jsonImage.toString())) : null;
    }

    public ImageWrapper(Image image) {
        this.image = image;
    }
}
