/*
 * Describes what is shown when no offer is available: a title, its color and size, and a list of
 * background images that may be null. It is built from JSON by field name, by the plain
 * constructor, or from a Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them (images, title, color, size), so the two must be changed together.
 */
package com.draratix.android.sdk.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

import java.util.List;

/**
 * POJO class as a representation for a no offer json response
 */
public final class NoOffer implements Parcelable {
    public static final Parcelable.Creator<NoOffer> CREATOR = new Parcelable.Creator<NoOffer>() {
        public NoOffer createFromParcel(final Parcel in) {
            return new NoOffer(in);
        }

        public NoOffer[] newArray(final int size) {
            return new NoOffer[size];
        }
    };
    @SuppressWarnings("ConstantConditions")
    public NoOffer(final Parcel parcel) {
        // createTypedArrayList returns null when writeTypedList was given a null list, so a
        // missing image list comes back from a round trip as null rather than as an empty list.
        final List<ImageWrapper> imagesWrapper = parcel.createTypedArrayList(ImageWrapper.CREATOR);
        if (imagesWrapper != null) {
            // Copies the parsed wrappers into an array so they are held in the same ImmutableList
            // type that the JSON path produces.
            this.backgroundImage = new ImmutableList<>(imagesWrapper.toArray(new ImageWrapper[imagesWrapper.size()]));
        } else {
            this.backgroundImage = null;
        }

        this.title = Utils.readStringFromParcel(parcel);
        this.titleColor = Utils.readStringFromParcel(parcel);
        this.titleSize = parcel.readInt();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeTypedList(backgroundImage);
        Utils.writeStringToParcel(parcel, title);
        Utils.writeStringToParcel(parcel, titleColor);
        parcel.writeInt(titleSize);
    }

    public NoOffer(final String title, final String titleColor, final int titleSize, final ImmutableList<ImageWrapper> backgroundImage) {
        this.title = title;
        this.titleColor = titleColor;
        this.titleSize = titleSize;
        this.backgroundImage = backgroundImage;
    }

    public final List<ImageWrapper> getBackgroundImage() {
        return backgroundImage;
    }

    public final String getTitle() {
        return title;
    }

    public final String getTitleColor() {
        return titleColor;
    }

    public final int getTitleSize() {
        return titleSize;
    }

    @SerializedName("background_image")
    private final ImmutableList<ImageWrapper> backgroundImage;

    @SerializedName("title")
    private final String title;

    @SerializedName("title_color")
    private final String titleColor;

    @SerializedName("title_size")
    private final int titleSize;

    @Override
    public final boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof NoOffer)) {
            return false;
        }
        final NoOffer otherNoOffer = (NoOffer) other;
        // The strings are compared with TextUtils.equals, which treats two nulls as equal, so a
        // NoOffer with a null title or color can still match another one. The images are compared
        // through Utils.compareObjects.
        return (Utils.compareObjects(otherNoOffer.backgroundImage, backgroundImage)
                && TextUtils.equals(otherNoOffer.title, title)
                && TextUtils.equals(otherNoOffer.titleColor, titleColor)
                && otherNoOffer.titleSize == titleSize);
    }
}
