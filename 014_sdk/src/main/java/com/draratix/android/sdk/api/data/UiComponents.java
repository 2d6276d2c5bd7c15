package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The UI components configuration.
 */
public final class UiComponents {
    private static final String FIELD_USER_INFO_FORM = "user_info_form";
    private static final String FIELD_NO_OFFER = "no_offer";
    private static final String FIELD_WEB_LOADING_SCREEN = "web_loading_screen";
    public final UserInfoForm userInfoForm;
    public final NoOffer noOffer;
    public final WebLoadingScreen webLoadingScreen;

    /**
     * Parses the UI Components configuration json
     *
     * @param json The UI Components configuration as a json string
     * @return A UiComponents instance
     * @throws JSONException If the json can not be properly parsed
     */
    public static UiComponents fromJson(String json) throws JSONException {
        // A null configuration yields a null UiComponents rather than an exception.
        if (json == null) {
            return null;
        }
        JSONObject jsonObj = new JSONObject(json);

        // Each sub-object is turned back into a string because the nested parsers accept JSON text
        // rather than a JSONObject.
        UserInfoForm userInfoForms = jsonObj.optJSONObject(FIELD_USER_INFO_FORM) == null ? null
                : UserInfoForm.fromJson(jsonObj.optJSONObject(FIELD_USER_INFO_FORM).toString());
        NoOffer noOffer = jsonObj.optJSONObject(FIELD_NO_OFFER) == null ? null
                : NoOffer.fromJson(jsonObj.optJSONObject(FIELD_NO_OFFER).toString());
        WebLoadingScreen webLoadingScreen = jsonObj.optJSONObject(FIELD_WEB_LOADING_SCREEN) == null ? null
                : WebLoadingScreen.fromJson(jsonObj.optJSONObject(FIELD_WEB_LOADING_SCREEN).toString());

        // Argument order is noOffer first, which differs from the field order in this class.
        return new UiComponents(noOffer, userInfoForms, webLoadingScreen);
    }

    UiComponents(NoOffer noOffer, UserInfoForm userInfoForm, WebLoadingScreen webLoadingScreen) {
        this.userInfoForm = userInfoForm;
        this.noOffer = noOffer;
        this.webLoadingScreen = webLoadingScreen;
    }

    /**
     * The web loading screen configuration.
     *
     */
    public static final class WebLoadingScreen {
        private static final String FIELD_IMAGE = "image";
        private static final String FIELD_BACKGROUND_COLOR = "background_color";
        public final String webLoadingBackgroundColorString;
        public final List<ImageWrapper> webLoadingScreenImage;

        /**
         * Parses the web loading screen configuration json
         *
         * @param json The web loading screen configuration as a json string
         * @return A populated WebLoadingScreen instance
         * @throws JSONException If the json can not be parsed
         */
        public static WebLoadingScreen fromJson(String json) throws JSONException {
            // The "image" array is handed over as is and may be null when the key is absent.
            JSONObject jsonObj = new JSONObject(json);

            List<ImageWrapper> webLoadingScreenImage = ImageWrapper.fromJsonArray(jsonObj.optJSONArray(FIELD_IMAGE));
            String webLoadingScreenBackgroundColor = Utils.optString(jsonObj, FIELD_BACKGROUND_COLOR);

            return new WebLoadingScreen(webLoadingScreenBackgroundColor, webLoadingScreenImage);
        }


        /**
         * Package-private, so instances outside this package come only from fromJson.
         */
        WebLoadingScreen(String webLoadingScreenBackgroundColor,
                         List<ImageWrapper> webLoadingScreenImage) {

            this.webLoadingBackgroundColorString = webLoadingScreenBackgroundColor;
            this.webLoadingScreenImage = webLoadingScreenImage;
        }
    }
}
