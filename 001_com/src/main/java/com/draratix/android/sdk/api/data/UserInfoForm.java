package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The form for the user to collect userIds or apiKeys.
 */
public final class UserInfoForm {
    /**
     * These JSON keys are snake_case. Their fields and getters copy the snake_case names so they
     * match directly.
     */
    private static final String FIELD_BACKGROUND_ALPHA = "background_alpha";
    private static final String FIELD_BACKGROUND_COLOR = "background_color";
    private static final String FIELD_BACKGROUND_IMAGE = "background_image";
    private static final String FIELD_FOOTER_IMAGE = "footer_image";
    private static final String FIELD_SUBMIT_BUTTON_IMAGE = "submit_button_image";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_TITLE_BACKGROUND_IMAGE = "title_background_image";
    private static final String FIELD_TITLE_COLOR = "title_color";
    private static final String FIELD_TITLE_SIZE = "title_size";
    private static final String FIELD_TITLE_TRANSITION_IMAGE = "title_transition_image";

    @SerializedName(FIELD_TITLE)
    private final String title;
    @SerializedName(FIELD_TITLE_COLOR)
    private final String title_color;
    @SerializedName(FIELD_TITLE_SIZE)
    private final int title_size;
    @SerializedName(FIELD_BACKGROUND_COLOR)
    private final String background_color;
    /**
     * The alpha is a float passed through unchanged. No range is enforced here, so values outside
     * 0 to 1 reach the renderer.
     */
    @SerializedName(FIELD_BACKGROUND_ALPHA)
    private final float background_alpha;
    /**
     * Each image list holds variants by tag, orientation, density or size. A missing key gives
     * null, not an empty list.
     */
    @SerializedName(FIELD_BACKGROUND_IMAGE)
    private final List<ImageWrapper> background_image;
    @SerializedName(FIELD_FOOTER_IMAGE)
    private final List<ImageWrapper> footer_image;
    @SerializedName(FIELD_SUBMIT_BUTTON_IMAGE)
    private final List<ImageWrapper> submit_button_image;
    @SerializedName(FIELD_TITLE_BACKGROUND_IMAGE)
    private final List<ImageWrapper> title_background_image;
    @SerializedName(FIELD_TITLE_TRANSITION_IMAGE)
    private final List<ImageWrapper> title_transition_image;

    /**
     * @param title                   The form title.
     * @param title_color             The title color.
     * @param background_color        The background color.
     * @param title_size              The title size.
     * @param background_alpha        The background alpha.
     * @param background_image        A set of background images at varying tags/orientations/densities/sizes.
     * @param submit_button_image     The submit button image.
     * @param footer_image            The footer image.
     * @param title_background_image  The background image of the title section.
     * @param title_transition_image  The title transition image.
     */
    public UserInfoForm(String title, String title_color, String background_color,
                        int title_size, float background_alpha,
                        List<ImageWrapper> background_image, List<ImageWrapper> submit_button_image,
                        List<ImageWrapper> footer_image, List<ImageWrapper> title_background_image,
                        List<ImageWrapper> title_transition_image) {
        // Lists are stored by reference, not copied, so this class is immutable only as far as its
        // callers leave the lists alone.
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

    /**
     * @return The background alpha.
     */
    public final float getBackground_alpha() {
        return background_alpha;
    }

    /**
     * @return The background color.
     */
    public final String getBackground_color() {
        return background_color;
    }

    /**
     * @return A set of background images at varying tags/orientations/densities/sizes
     */
    public final List<ImageWrapper> getBackground_image() {
        return background_image;
    }

    /**
     * @return The footer image.
     */
    public final List<ImageWrapper> getFooter_image() {
        return footer_image;
    }

    /**
     * @return The submit button image.
     */
    public final List<ImageWrapper> getSubmit_button_image() {
        return submit_button_image;
    }

    /**
     * @return The form title.
     */
    public final String getTitle() {
        return title;
    }

    /**
     * @return The background image of the title section.
     */
    public final List<ImageWrapper> getTitle_background_image() {
        return title_background_image;
    }

    /**
     * @return The title color.
     */
    public final String getTitle_color() {
        return title_color;
    }

    /**
     * @return The title size.
     */
    public final int getTitle_size() {
        return title_size;
    }

    /**
     * @return The title transition image.
     */
    public final List<ImageWrapper> getTitle_transition_image() {
        return title_transition_image;
    }
}
