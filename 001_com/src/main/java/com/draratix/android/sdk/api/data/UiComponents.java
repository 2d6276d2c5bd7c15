package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Interface-related objects for the UI of the offerwall and the no offers state.
 */
public final class UiComponents {
    private static final String FIELD_USER_INFO_FORM = "user_info_form";
    private static final String FIELD_NO_OFFER = "no_offer";
    private static final String FIELD_WEB_LOADING_SCREEN = "web_loading_screen";

    /**
     * Any of these three parts is null when its key is missing from the response. Callers must
     * check before use.
     */
    @SerializedName(FIELD_USER_INFO_FORM)
    private final UserInfoForm userInfoForm;

    @SerializedName(FIELD_NO_OFFER)
    private final NoOffer noOffer;

    @SerializedName(FIELD_WEB_LOADING_SCREEN)
    private final WebLoadingScreen webLoadingScreen;

    /**
     * @param userInfoForm The form for the user to collect userIds or apiKeys.
     * @param noOffer      The interface to render when there are zero offers.
     * @param webLoadingScreen The loading screen of the offerwall
     */
    public UiComponents(NoOffer noOffer, UserInfoForm userInfoForm, WebLoadingScreen webLoadingScreen) {
        this.userInfoForm = userInfoForm;
        this.noOffer = noOffer;
        this.webLoadingScreen = webLoadingScreen;
    }

    /**
     * @return The form for the user to collect userIds or apiKeys.
     */
    public final UserInfoForm getUserInfoForm() {
        return userInfoForm;
    }

    /**
     * @return The interface to render when there are zero offers.
     */
    public final NoOffer getNoOffer() {
        return noOffer;
    }

    /**
     * @return The loading screen of the offerwall
     */
    public final WebLoadingScreen getWebLoadingScreen () {
        return webLoadingScreen;
    }

    public static final class WebLoadingScreen {
        private static final String FIELD_IMAGE = "image";
        private static final String FIELD_BACKGROUND_COLOR = "background_color";

        /**
         * This is a list so the image can come in several variants. Picking one is left to the
         * caller.
         */
        @SerializedName(FIELD_IMAGE)
        private final List<ImageWrapper> webLoadingScreenImage;
        @SerializedName(FIELD_BACKGROUND_COLOR)
        private final String webLoadingBackgroundColorString;

        /**
         * @param webLoadingBackgroundColorString The page background color
         * @param webLoadingScreenImage           The image of the loading screen
         */
        public WebLoadingScreen(String webLoadingBackgroundColorString, List<ImageWrapper> webLoadingScreenImage) {
            this.webLoadingBackgroundColorString = webLoadingBackgroundColorString;
            this.webLoadingScreenImage = webLoadingScreenImage;
        }

        /**
         * @return The image of the loading screen
         */
        public final List<ImageWrapper> getWebLoadingScreenImage() {
            return webLoadingScreenImage;
        }

        /**
         * @return The page background color
         */
        public final String getWebLoadingBackgroundColorString() {
            return webLoadingBackgroundColorString;
        }
    }
}
