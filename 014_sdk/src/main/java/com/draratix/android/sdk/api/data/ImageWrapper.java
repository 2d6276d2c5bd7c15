/*
 * Turns JSON elements shaped like {"image": {...}} into wrappers around Image. Elements without an
 * image object are dropped, and a null input gives null.
 */
package com.draratix.android.sdk.api.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ImageWrapper {
    private static final String FIELD_IMAGE = "image";

    public final Image image;

    public static ImageWrapper fromJson(String json) throws JSONException {
        if (json == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(json);
        // A missing "image" key gives null, and fromJsonArray skips the element.
        JSONObject innerObject = jsonObject.optJSONObject(FIELD_IMAGE);

        // The inner object is written back to text because Image.fromJson takes a string, so each
        // image is parsed twice.
        return innerObject != null ? new ImageWrapper(Image.fromJson(innerObject.toString())) : null;
    }

    public static List<ImageWrapper> fromJsonArray(JSONArray array) throws JSONException {
        List<ImageWrapper> imageWrappers = new ArrayList<>();

        // A null array gives an empty list, never null.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Each element goes back through fromJson as text. An element that is not an
                // object, such as a number or a string, does not parse as a JSONObject, and the
                // exception ends the whole list.
                Object obj = array.get(i);
                ImageWrapper imageWrapper = fromJson(obj.toString());
                if (imageWrapper != null) {
                    imageWrappers.add(imageWrapper);
                }
            }
        }

        return imageWrappers;
    }

    public ImageWrapper(Image imageObject) {
        this.image = imageObject;
    }
}
