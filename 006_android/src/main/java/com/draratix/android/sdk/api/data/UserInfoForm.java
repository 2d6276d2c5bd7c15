/*
 * Builds a UserInfoForm from a user_info_form JSON object. The form has a title with colour and
 * size, a background colour and alpha, and five image lists that each come from
 * ImageWrapper.fromJsonArray. fromJson reads every key with an optional lookup and then calls the
 * constructor positionally. Fields are public and final, so an instance stays fixed once built.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfoForm {

    private static final String FIELD_TITLE = "title";
    private static final String FIELD_TITLE_COLOR = "title_color";
    private static final String FIELD_BACKGROUND_COLOR = "background_color";
    private static final String FIELD_BACKGROUND_ALPHA = "background_alpha";
    private static final String FIELD_BACKGROUND_IMAGE = "background_image";
    private static final String FIELD_SUBMIT_BUTTON_IMAGE = "submit_button_image";
    private static final String FIELD_FOOTER_IMAGE = "footer_image";
    private static final String FIELD_TITLE_BACKGROUND_IMAGE = "title_background_image";
    private static final String FIELD_TITLE_TRANSITION_IMAGE = "title_transition_image";
    private static final String FIELD_TITLE_SIZE = "title_size";

    public final String title;
    public final String title_color;
    /**
     * Read with optInt, so it is 0 when title_size is missing or not numeric.
     */
    public final int title_size;
    public final String background_color;
    /**
     * optDouble without a fallback gives NaN when background_alpha is missing, and the cast to
     * float keeps NaN, so a missing alpha arrives as NaN rather than 0.
     */
    public final float background_alpha;
    /**
     * Each image list comes straight from ImageWrapper.fromJsonArray, which receives null whenever
     * its key is absent or does not hold an array.
     */
    public final List<ImageWrapper> background_image;
    public final List<ImageWrapper> footer_image;
    public final List<ImageWrapper> submit_button_image;
    public final List<ImageWrapper> title_background_image;
    public final List<ImageWrapper> title_transition_image;

    /**
     * Throws JSONException for malformed text; absent keys fall back to each opt lookup's default
     * instead of failing.
     */
    public static UserInfoForm fromJson(final String jsonString) throws JSONException {

        final JSONObject json = new JSONObject(jsonString);
        final String title = Utils.optString(json, FIELD_TITLE);
        final String title_color = Utils.optString(json, FIELD_TITLE_COLOR);
        final int title_size = json.optInt(FIELD_TITLE_SIZE);
        final String background_color = Utils.optString(json, FIELD_BACKGROUND_COLOR);
        final float background_alpha = (float) json.optDouble(FIELD_BACKGROUND_ALPHA);
        final List<ImageWrapper> userInfoFormBackgroundImage = ImageWrapper.fromJsonArray(json.optJSONArray(FIELD_BACKGROUND_IMAGE));
        final List<ImageWrapper> userInfoFormSubmitButtonImage = ImageWrapper.fromJsonArray(json.optJSONArray(FIELD_SUBMIT_BUTTON_IMAGE));
        final List<ImageWrapper> userInfoFormFooterImage = ImageWrapper.fromJsonArray(json.optJSONArray(FIELD_FOOTER_IMAGE));
        final List<ImageWrapper> userInfoFormTitleBackgroundImage = ImageWrapper.fromJsonArray(json.optJSONArray(FIELD_TITLE_BACKGROUND_IMAGE));
        final List<ImageWrapper> userInfoFormTitleTransitionImage = ImageWrapper.fromJsonArray(json.optJSONArray(FIELD_TITLE_TRANSITION_IMAGE));

        // Argument order must match the constructor: title_color before background_color,
        // title_size before background_alpha, and submit_button_image before footer_image, which
        // differs from the field declaration order.
        return new UserInfoForm(title,
                title_color,
                background_color,
                title_size,
                background_alpha,
                userInfoFormBackgroundImage,
                userInfoFormSubmitButtonImage,
                userInfoFormFooterImage,
                userInfoFormTitleBackgroundImage,
                userInfoFormTitleTransitionImage);
    }

    /**
     * Stores each argument by reference without checks; submit_button_image comes ahead of
     * footer_image here, so a positional caller can swap these two lists of the same type without
     * any error.
     */
    public UserInfoForm(
            String title,
            String title_color,
            String background_color,
            int title_size,
            float background_alpha,
            List<ImageWrapper> background_image,
            List<ImageWrapper> submit_button_image,
            List<ImageWrapper> footer_image,
            List<ImageWrapper> title_background_image,
            List<ImageWrapper> title_transition_image) {
        this.title = title;
        this.title_color = title_color;
        this.background_color = background_color;
        this.title_size = title_size;
        this.background_alpha = background_alpha;
        this.background_image = background_image;
        this.submit_button_image = submit_button_image;
        this.footer_image = footer_image;
        this.title_background_image = title_background_image;
        this.title_transition_image = title_transition_image;
    }
}
