/*
 * Groups the server-supplied UI pieces, a user info form, a no-offer component and a web loading
 * screen, into one immutable Parcelable that Gson also fills from user_info_form, no_offer and
 * web_loading_screen. The nested WebLoadingScreen holds a background color string and a list of
 * image wrappers. The outer class parcels userInfoForm, noOffer, webLoadingScreen in that order,
 * the nested class parcels images before color, and each Parcel constructor reads in exactly that
 * order.
 */
package com.draratix.android.sdk.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

import java.util.List;

public final class UiComponents implements Parcelable {

    @SerializedName("user_info_form")
    private final UserInfoForm userInfoForm;
    @SerializedName("no_offer")
    private final NoOffer noOffer;
    @SerializedName("web_loading_screen")
    private final WebLoadingScreen webLoadingScreen;
    public static final Creator<UiComponents> CREATOR = new Creator<UiComponents>() {
        @Override
        public UiComponents[] newArray(int size) {
            return new UiComponents[size];
        }

        @Override
        public UiComponents createFromParcel(Parcel in) {
            return new UiComponents(in);
        }
    };

    /**
     * The arguments come in the order noOffer, userInfoForm, webLoadingScreen, which differs from
     * the parcel order, so callers must pass them by position as declared here.
     */
    public UiComponents(NoOffer noOffer, UserInfoForm userInfoForm, WebLoadingScreen webLoadingScreen) {
        this.userInfoForm = userInfoForm;
        this.noOffer = noOffer;
        this.webLoadingScreen = webLoadingScreen;
    }

    /**
     * Each component is read through Utils.readFromParcel with its class, the counterpart of the
     * Utils.writeToParcel calls in writeToParcel, so the three calls must stay in the same order
     * on both sides.
     */
    public UiComponents(Parcel in) {
        this.userInfoForm = Utils.readFromParcel(in, UserInfoForm.class);
        this.noOffer = Utils.readFromParcel(in, NoOffer.class);
        this.webLoadingScreen = Utils.readFromParcel(in, WebLoadingScreen.class);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        Utils.writeToParcel(out, this.userInfoForm, flags);
        Utils.writeToParcel(out, this.noOffer, flags);
        Utils.writeToParcel(out, this.webLoadingScreen, flags);
    }

    public final UserInfoForm getUserInfoForm() {
        return this.userInfoForm;
    }

    public final NoOffer getNoOffer() {
        return this.noOffer;
    }

    public final WebLoadingScreen getWebLoadingScreen() {
        return this.webLoadingScreen;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof UiComponents)) {
            return false;
        } else {
            UiComponents c = (UiComponents) other;
            // Two instances are equal only when all three components match under
            // Utils.compareObjects.
            return Utils.compareObjects(c.userInfoForm, this.userInfoForm)
              && Utils.compareObjects(c.noOffer, this.noOffer)
              && Utils.compareObjects(c.webLoadingScreen, this.webLoadingScreen);
        }
    }

    public static final class WebLoadingScreen implements Parcelable {

        @SerializedName("background_color")
        private final String backgroundColor;
        @SerializedName("image")
        private final ImmutableList<ImageWrapper> images;
        public static final Creator<WebLoadingScreen> CREATOR = new Creator<WebLoadingScreen>() {
            @Override
            public WebLoadingScreen[] newArray(int size) {
                return new WebLoadingScreen[size];
            }

            @Override
            public WebLoadingScreen createFromParcel(Parcel in) {
                return new WebLoadingScreen(in);
            }
        };

        /**
         * Takes the color first even though the parcel stores the images first; the Parcel
         * constructor below follows the parcel order.
         */
        public WebLoadingScreen(String backgroundColor, ImmutableList<ImageWrapper> images) {
            this.backgroundColor = backgroundColor;
            this.images = images;
        }

        public WebLoadingScreen(Parcel in) {
            List<ImageWrapper> images;
            // A null image list comes back null after parceling, while a present list, even an
            // empty one, becomes a new ImmutableList.
            if ((images = in.createTypedArrayList(ImageWrapper.CREATOR)) != null) {
                this.images = new ImmutableList<>(images.toArray(new ImageWrapper[images.size()]));
            } else {
                this.images = null;
            }
            this.backgroundColor = Utils.readStringFromParcel(in);
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel out, int flags) {
            out.writeTypedList(this.images);
            Utils.writeStringToParcel(out, this.backgroundColor);
        }

        /**
         * Returns the ImmutableList typed as a List, which is null when no images were given.
         */
        public final List<ImageWrapper> getWebLoadingScreenImage() {
            return this.images;
        }

        public final String getWebLoadingBackgroundColorString() {
            return this.backgroundColor;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof WebLoadingScreen)) {
                return false;
            } else {
                WebLoadingScreen w = (WebLoadingScreen) other;
                // backgroundColor uses TextUtils.equals, so two nulls match, and the image lists
                // go through Utils.compareObjects.
                return TextUtils.equals(w.backgroundColor, this.backgroundColor)
                  && Utils.compareObjects(w.images, this.images);
            }
        }

    }

}
