/*
 * Holds a single Image, read from JSON under the key "image", and carries it across Android
 * Parcels by handing the reading and writing of the image to Utils; two wrappers are equal when
 * their images are equal.
 */
package com.draratix.android.sdk.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

/**
 * POJO class from background_image json representation
 */

public final class ImageWrapper implements Parcelable {
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ImageWrapper> CREATOR = new Parcelable.Creator<ImageWrapper>() {
        public ImageWrapper createFromParcel(final Parcel in) {
            return new ImageWrapper(in);
        }

        public ImageWrapper[] newArray(final int size) {
            return new ImageWrapper[size];
        }
    };
    /**
     * Rebuilds the wrapper from a Parcel filled by writeToParcel, which stores only the image, so
     * both sides must keep this single-field layout.
     */
    public ImageWrapper(final Parcel parcel) {
        this.image = Utils.readFromParcel(parcel, Image.class);
    }
    @SerializedName("image")
    private final Image image;

    /**
     * Create an Image Wrapper based of the given image.
     *
     * @param image is the initial image content in the wrapper.
     */
    public ImageWrapper(final Image image) {
        this.image = image;
    }

    public final Image getImage() {
        return image;
    }

    /**
     * Returns 0 because no special contents flags are reported for this object.
     */
    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(final Parcel parcel, final int flags) {
        Utils.writeToParcel(parcel, image, flags);
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ImageWrapper)) {
            return false;
        }
        return ((ImageWrapper) other).image.equals(image);
    }
}
