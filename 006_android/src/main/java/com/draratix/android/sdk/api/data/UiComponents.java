/*
 * Parses the UI configuration document into three sections (user info form, no-offer screen and
 * web loading screen), each built by its own fromJson from the matching nested object.
 * UiComponents.fromJson serialises every nested JSONObject back to text before passing it on,
 * because the section parsers take strings. WebLoadingScreen is defined here and reads an image
 * list and a background colour string.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class UiComponents {

    public final UserInfoForm userInfoForm;
    public final NoOffer noOffer;
    public final WebLoadingScreen webLoadingScreen;

    private static final String FIELD_USER_INFO_FORM = "user_info_form";
    private static final String FIELD_NO_OFFER = "no_offer";
    private static final String FIELD_WEB_LOADING_SCREEN = "web_loading_screen";

    public static final class WebLoadingScreen {

        private static final String FIELD_IMAGE = "image";
        private static final String FIELD_BACKGROUND_COLOR = "background_color";

        public final List<ImageWrapper> webLoadingScreenImage;
        public final String webLoadingBackgroundColorString;

        /**
         * Passes the image array to ImageWrapper.fromJsonArray, which receives null when the key
         * is absent or not an array. It also reads the background_color string; the constructor
         * takes the colour first, then the images.
         */
        public static WebLoadingScreen fromJson(final String jsonString) throws JSONException {

            final JSONObject json = new JSONObject(jsonString);
            final List<ImageWrapper> userInfoFormSubmitButtonImage = ImageWrapper.fromJsonArray(json.optJSONArray(FIELD_IMAGE));
            final String background_color = Utils.optString(json, FIELD_BACKGROUND_COLOR);

            return new WebLoadingScreen(background_color, userInfoFormSubmitButtonImage);
        }

        WebLoadingScreen(String webLoadingBackgroundColorString, List<ImageWrapper> webLoadingScreenImage) {
            this.webLoadingBackgroundColorString = webLoadingBackgroundColorString;
            this.webLoadingScreenImage = webLoadingScreenImage;
        }
    }

    /**
     * Returns null for null input; otherwise the three sections are parsed in turn, and a
     * JSONException from any of them reaches the caller.
     */
    public static UiComponents fromJson(final String jsonString) throws JSONException {
        if (jsonString == null) {
            return null;
        }

        final JSONObject json = new JSONObject(jsonString);
        // The nested object is turned back into a string because UserInfoForm.fromJson takes text,
        // so each section is serialised and parsed again.
        final String userInfoFormJson =
                json.optJSONObject(FIELD_USER_INFO_FORM).toString();
        final UserInfoForm userInfoForm =
                UserInfoForm.fromJson(userInfoFormJson);
        final String noOfferJson =
                json.optJSONObject(FIELD_NO_OFFER).toString();
        final NoOffer noOffer =
                NoOffer.fromJson(noOfferJson);
        final String webLoadingScreenJson =
                json.optJSONObject(FIELD_WEB_LOADING_SCREEN).toString();
        final WebLoadingScreen webLoadingScreen =
                WebLoadingScreen.fromJson(webLoadingScreenJson);

        return new UiComponents(noOffer, userInfoForm, webLoadingScreen);
    }

    /**
     * Takes noOffer before userInfoForm, the reverse of the field order, so positional calls must
     * follow this signature.
     */
    UiComponents(
            NoOffer noOffer,
            UserInfoForm userInfoForm,
            WebLoadingScreen webLoadingScreen) {
        this.userInfoForm = userInfoForm;
        this.noOffer = noOffer;
        this.webLoadingScreen = webLoadingScreen;
    }

}
