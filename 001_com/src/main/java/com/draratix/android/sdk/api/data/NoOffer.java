package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Screen content shown when no offer is available, built by Gson or the constructor.
 */
public final class NoOffer {

    private static final String FIELD_BACKGROUND_IMAGE = "background_image";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_TITLE_COLOR = "title_color";
    private static final String FIELD_TITLE_SIZE = "title_size";
    @SerializedName(FIELD_BACKGROUND_IMAGE)
    private final List<ImageWrapper> backgroundImage;
    @SerializedName(FIELD_TITLE)
    private final String title;
    @SerializedName(FIELD_TITLE_COLOR)
    private final String titleColor;
    @SerializedName(FIELD_TITLE_SIZE)
    private final int titleSize;


    /**
     * No offer
     * @param title title
     * @param titleColor titleColor
     * @param titleSize titleSize
     * @param backgroundImage backgroundImage
     */
    public NoOffer(String title, String titleColor, int titleSize, List<ImageWrapper> backgroundImage) {
        this.title = title;
        this.titleColor = titleColor;
        this.titleSize = titleSize;
        // The list is stored as given, not copied, so later changes by the caller show through
        // here.
        this.backgroundImage = backgroundImage;
    }

    /**
     * get background image
     * @return List
     */
    public final List<ImageWrapper> getBackgroundImage() {
        // May be null when the JSON omits "background_image"; callers must check before iterating.
        return this.backgroundImage;
    }

    /**
     * get title
     * @return String
     */
    public final String getTitle() {
        return this.title;
    }

    /**
     * get title color
     * @return String
     */
    public final String getTitleColor() {
        return this.titleColor;
    }

    /**
     * get title size
     * @return int
     */
    public final int getTitleSize() {
        return this.titleSize;
    }
}
