/*
 * Holds one Image under the JSON key "image", as in NoOffer's background image list, and keeps it
 * unchanged after construction.
 */
package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;

public final class ImageWrapper {
    private static final String FIELD_IMAGE = "image";
    @SerializedName("image")
    private final Image image;

    /**
     * image wrapper
     *
     * @param image image
     */
    public ImageWrapper(Image image) {
        this.image = image;
    }

    /**
     * get image
     *
     * @return Image
     */
    public final Image getImage() {
        return this.image;
    }
}
