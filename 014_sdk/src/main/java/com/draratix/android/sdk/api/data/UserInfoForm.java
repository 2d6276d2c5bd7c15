/*
 * Parses the user info form section of the configuration into public final fields for the title
 * text and styling, the background color and alpha, five image lists and a footer. fromJson reads
 * the scalar keys with library fallbacks. It passes each image array to ImageWrapper.fromJsonArray
 * and the footer object to Footer.fromJson. It then hands everything to the constructor, which
 * stores the values unchanged.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.api.data.prequal.Footer;
import com.draratix.android.sdk.utility.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user info form configuration options.
 */
public final class UserInfoForm {
    /**
     * Each FIELD_ constant is the exact JSON key fromJson reads for the field of similar name.
     */
    private static final String FIELD_BACKGROUND_IMAGE = "background_image";
    private static final String FIELD_BACKGROUND_COLOR = "background_color";
    private static final String FIELD_BACKGROUND_ALPHA = "background_alpha";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_TITLE_COLOR = "title_color";
    private static final String FIELD_SUBMIT_BUTTON_IMAGE = "submit_button_image";
    private static final String FIELD_FOOTER_IMAGE = "footer_image";
    private static final String FIELD_TITLE_SIZE = "title_size";
    private static final String FIELD_TITLE_BACKGROUND_IMAGE = "title_background_image";
    private static final String FIELD_TITLE_TRANSITION_IMAGE = "title_transition_image";
    public final String title;
    public final String title_color;
    public final String background_color;
    public final float background_alpha;
    public final int title_size;
    public final List<ImageWrapper> background_image;
    public final List<ImageWrapper> submit_button_image;
    public final List<ImageWrapper> footer_image;
    public final List<ImageWrapper> title_background_image;
    public final List<ImageWrapper> title_transition_image;

    /**
     * Built from the nested footer object by Footer.fromJson; there is no FIELD_ constant for its
     * key.
     */
    public final Footer footer;

    /**
     * Parses the user info form configuration json
     *
     * @param json The user info form configuration as a json string
     * @return A populated UserInfoForm instance
     * @throws JSONException If the json could not be properly parsed
     */
    public static UserInfoForm fromJson(String json) throws JSONException {
        // The input must be a JSON object; malformed text throws JSONException here before any
        // field is read.
        JSONObject jsonObj = new JSONObject(json);

        String title = Utils.optString(jsonObj, FIELD_TITLE);
        String title_color = Utils.optString(jsonObj, FIELD_TITLE_COLOR);

        // title_size becomes 0 when the key is missing or not numeric, because optInt falls back
        // to 0.
        int title_size = jsonObj.optInt(FIELD_TITLE_SIZE);

        String background_color = Utils.optString(jsonObj, FIELD_BACKGROUND_COLOR);
        // optDouble without a fallback yields NaN, not 0, so background_alpha is NaN when the key
        // is missing or not numeric.
        float background_alpha = (float) jsonObj.optDouble(FIELD_BACKGROUND_ALPHA);

        // optJSONArray yields null for a missing or non-array key, and that null is passed
        // straight to ImageWrapper.fromJsonArray.
        List<ImageWrapper> background_image = ImageWrapper.fromJsonArray(jsonObj.optJSONArray(FIELD_BACKGROUND_IMAGE));
        List<ImageWrapper> footer_image = ImageWrapper.fromJsonArray(jsonObj.optJSONArray(FIELD_FOOTER_IMAGE));
        // Computed after footer_image but passed before it below, matching the constructor's
        // background, submit, footer order.
        List<ImageWrapper> submit_button_images = ImageWrapper.fromJsonArray(jsonObj.optJSONArray(FIELD_SUBMIT_BUTTON_IMAGE));
        List<ImageWrapper> title_background_image = ImageWrapper.fromJsonArray(jsonObj.optJSONArray(FIELD_TITLE_BACKGROUND_IMAGE));
        List<ImageWrapper> title_transition_image = ImageWrapper.fromJsonArray(jsonObj.optJSONArray(FIELD_TITLE_TRANSITION_IMAGE));

        // The key is a literal rather than a FIELD_ constant; optJSONObject gives null when it is
        // absent or not an object, and that null goes to Footer.fromJson.
        Footer footer = Footer.fromJson(jsonObj.optJSONObject("footer"));

        // title_size comes before background_alpha here to match the constructor; they differ in
        // type, so swapping them would not compile.
        return new UserInfoForm(title, title_color,
                background_color, title_size, background_alpha,
                background_image, submit_button_images, footer_image,
                title_background_image, title_transition_image,
                footer);
    }

    public UserInfoForm(String title, String titleColor,
                        String background_color, int title_size, float background_alpha,
                        List<ImageWrapper> background_image, List<ImageWrapper> submit_button_image,
                        List<ImageWrapper> footer_image, List<ImageWrapper> title_background_image,
                        List<ImageWrapper> title_transition_image, Footer footer) {

        this.title = title;
        // No this. prefix is needed because the parameter is named titleColor, so title_color can
        // only mean the field.
        title_color = titleColor;
        this.background_color = background_color;
        this.title_size = title_size;
        this.background_alpha = background_alpha;
        this.background_image = background_image;
        this.submit_button_image = submit_button_image;
        this.footer_image = footer_image;
        this.title_background_image = title_background_image;
        this.title_transition_image = title_transition_image;
        this.footer = footer;
    }
}
