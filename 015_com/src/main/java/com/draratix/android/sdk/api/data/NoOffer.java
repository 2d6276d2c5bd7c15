/*
 * Parses the reply used when no offer is available into an immutable value holding a title, its
 * colour and size, and a list of background images.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class NoOffer {


    /**
     * A missing title_size gives 0 from optInt, and a missing background_image array passes null
     * to ImageWrapper.fromJsonArray, which decides how to handle it. Text that is not a JSON
     * object makes the JSONObject constructor throw JSONException.
     */
    public static NoOffer fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        List<ImageWrapper> backgroundImage = ImageWrapper.fromJsonArray(json.optJSONArray(FIELD_BACKGROUND_IMAGE));
        String title = Utils.optString(json, FIELD_TITLE);
        String titleColor = Utils.optString(json, FIELD_TITLE_COLOR);
        int titleSize = json.optInt(FIELD_TITLE_SIZE);
        return new NoOffer(title, titleColor, titleSize, backgroundImage);
    }

    private static final String FIELD_BACKGROUND_IMAGE = "background_image";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_TITLE_COLOR = "title_color";
    private static final String FIELD_TITLE_SIZE = "title_size";

    public final String title;
    public final String titleColor;
    public final int titleSize;
    public final List<ImageWrapper> backgroundImage;

    public NoOffer(String title, String titleColor, int titleSize, List<ImageWrapper> backgroundImage) {
        this.title = title;
        this.titleColor = titleColor;
        this.titleSize = titleSize;
        this.backgroundImage = backgroundImage;
    }


}
