/*
 * Describes the user information form sent by the server: title text, color and size, background
 * color and alpha, and five optional image lists for the background, footer, submit button, title
 * background and title transition. Gson fills it from snake_case keys. It travels as a Parcelable
 * whose writeToParcel and Parcel constructor share one fixed field order. The getters keep the
 * snake_case style in their names and return the image lists typed as List.
 */
package com.draratix.android.sdk.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

import java.util.List;

public final class UserInfoForm implements Parcelable {

    @SerializedName("title")
    private final String title;
    @SerializedName("title_color")
    private final String titleColor;
    @SerializedName("title_size")
    private final int titleSize;
    @SerializedName("background_color")
    private final String backgroundColor;
    /**
     * Stored as a float and parceled with writeFloat, and nothing here limits it to a range.
     */
    @SerializedName("background_alpha")
    private final float backgroundAlpha;
    @SerializedName("background_image")
    private final ImmutableList<ImageWrapper> backgroundImage;
    @SerializedName("footer_image")
    private final ImmutableList<ImageWrapper> footerImage;
    @SerializedName("submit_button_image")
    private final ImmutableList<ImageWrapper> submitButtonImage;
    @SerializedName("title_background_image")
    private final ImmutableList<ImageWrapper> titleBackgroundImage;
    @SerializedName("title_transition_image")
    private final ImmutableList<ImageWrapper> titleTransitionImage;
    public static final Creator<UserInfoForm> CREATOR = new Creator<UserInfoForm>() {
        @Override
        public UserInfoForm[] newArray(int size) {
            return new UserInfoForm[size];
        }

        @Override
        public UserInfoForm createFromParcel(Parcel in) {
            return new UserInfoForm(in);
        }
    };

    /**
     * The parameter order differs from the field and parcel order: backgroundColor comes before
     * titleSize, and submitButtonImage comes before footerImage, so two neighbouring ImmutableList
     * arguments can be swapped without any compile error.
     */
    public UserInfoForm(String title, String titleColor, String backgroundColor, int titleSize, float backgroundAlpha, ImmutableList<ImageWrapper> backgroundImage, ImmutableList<ImageWrapper> submitButtonImage, ImmutableList<ImageWrapper> footerImage, ImmutableList<ImageWrapper> titleBackgroundImage, ImmutableList<ImageWrapper> titleTransitionImage) {
        this.title = title;
        this.titleColor = titleColor;
        this.backgroundColor = backgroundColor;
        this.titleSize = titleSize;
        this.backgroundAlpha = backgroundAlpha;
        this.backgroundImage = backgroundImage;
        this.submitButtonImage = submitButtonImage;
        this.footerImage = footerImage;
        this.titleBackgroundImage = titleBackgroundImage;
        this.titleTransitionImage = titleTransitionImage;
    }

    /**
     * Reads title, titleColor, titleSize, backgroundColor and backgroundAlpha, then the
     * background, footer, submit button, title background and title transition lists, matching
     * writeToParcel line for line, so any change must be made on both sides.
     */
    public UserInfoForm(Parcel in) {
        this.title = Utils.readStringFromParcel(in);
        this.titleColor = Utils.readStringFromParcel(in);
        this.titleSize = in.readInt();
        this.backgroundColor = Utils.readStringFromParcel(in);
        this.backgroundAlpha = in.readFloat();
        List<ImageWrapper> backgroundImages;
        // createTypedArrayList returns null for a list that was written as null, so each image
        // field stays null instead of becoming empty, while a list of two wrappers becomes a
        // two-element ImmutableList.
        if ((backgroundImages = in.createTypedArrayList(ImageWrapper.CREATOR)) != null) {
            this.backgroundImage = new ImmutableList<>(backgroundImages.toArray(new ImageWrapper[backgroundImages.size()]));
        } else {
            this.backgroundImage = null;
        }
        List<ImageWrapper> footerImages;
        if ((footerImages = in.createTypedArrayList(ImageWrapper.CREATOR)) != null) {
            this.footerImage = new ImmutableList<>(footerImages.toArray(new ImageWrapper[footerImages.size()]));
        } else {
            this.footerImage = null;
        }
        List<ImageWrapper> submitButtonImages;
        if ((submitButtonImages = in.createTypedArrayList(ImageWrapper.CREATOR)) != null) {
            this.submitButtonImage = new ImmutableList<>(submitButtonImages.toArray(new ImageWrapper[submitButtonImages.size()]));
        } else {
            this.submitButtonImage = null;
        }
        List<ImageWrapper> titleBackgroundImages;
        if ((titleBackgroundImages = in.createTypedArrayList(ImageWrapper.CREATOR)) != null) {
            this.titleBackgroundImage = new ImmutableList<>(titleBackgroundImages.toArray(new ImageWrapper[titleBackgroundImages.size()]));
        } else {
            this.titleBackgroundImage = null;
        }
        List<ImageWrapper> titleTransitionImages;
        if ((titleTransitionImages = in.createTypedArrayList(ImageWrapper.CREATOR)) != null) {
            this.titleTransitionImage = new ImmutableList<>(titleTransitionImages.toArray(new ImageWrapper[titleTransitionImages.size()]));
        } else {
            this.titleTransitionImage = null;
        }

    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * The primitive fields are written between the strings exactly where the constructor reads
     * them; writing the alpha as a double or the size as a long would shift every later read.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        Utils.writeStringToParcel(dest, this.title);
        Utils.writeStringToParcel(dest, this.titleColor);
        dest.writeInt(this.titleSize);
        Utils.writeStringToParcel(dest, this.backgroundColor);
        dest.writeFloat(this.backgroundAlpha);
        dest.writeTypedList(this.backgroundImage);
        dest.writeTypedList(this.footerImage);
        dest.writeTypedList(this.submitButtonImage);
        dest.writeTypedList(this.titleBackgroundImage);
        dest.writeTypedList(this.titleTransitionImage);
    }

    /**
     * These names use underscores to mirror the JSON keys, but they are plain getters for the
     * camel-case fields.
     */
    public final float getBackground_alpha() {
        return this.backgroundAlpha;
    }

    public final String getBackground_color() {
        return this.backgroundColor;
    }

    /**
     * Returns null when the form had no background image list, so check for null before iterating.
     */
    public final List<ImageWrapper> getBackground_image() {
        return this.backgroundImage;
    }

    public final List<ImageWrapper> getFooter_image() {
        return this.footerImage;
    }

    public final List<ImageWrapper> getSubmit_button_image() {
        return this.submitButtonImage;
    }

    public final String getTitle() {
        return this.title;
    }

    public final List<ImageWrapper> getTitle_background_image() {
        return this.titleBackgroundImage;
    }

    public final String getTitle_color() {
        return this.titleColor;
    }

    /**
     * Returns the size as it was delivered, with no unit conversion applied here.
     */
    public final int getTitle_size() {
        return this.titleSize;
    }

    public final List<ImageWrapper> getTitle_transition_image() {
        return this.titleTransitionImage;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof UserInfoForm)) {
            return false;
        } else {
            UserInfoForm u = (UserInfoForm) other;
            // Strings use TextUtils.equals, so two nulls match; titleSize and backgroundAlpha use
            // ==, so an alpha of 0.5f matches only exactly 0.5f; and each image list goes through
            // Utils.compareObjects.
            return TextUtils.equals(u.title, this.title)
              && TextUtils.equals(u.backgroundColor, this.backgroundColor)
              && u.titleSize == this.titleSize
              && u.backgroundAlpha == this.backgroundAlpha
              && Utils.compareObjects(u.backgroundImage, this.backgroundImage)
              && Utils.compareObjects(u.footerImage, this.footerImage)
              && Utils.compareObjects(u.submitButtonImage, this.submitButtonImage)
              && Utils.compareObjects(u.titleBackgroundImage, this.titleBackgroundImage)
              && Utils.compareObjects(u.titleTransitionImage, this.titleTransitionImage);
        }
    }

}
