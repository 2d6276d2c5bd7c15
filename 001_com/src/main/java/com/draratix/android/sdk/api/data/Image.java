package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;

/**
 * Immutable image description filled by Gson from the keys below.
 */
public final class Image {
    @SerializedName("url")
    private final String url;
    @SerializedName("width")
    private final int width;
    @SerializedName("height")
    private final int height;
    @SerializedName("x")
    private final int x;
    @SerializedName("y")
    private final int y;
    @SerializedName("tiled")
    private final int tiled;
    @SerializedName("scale")
    private final float scale;
    /**
     * Not annotated, yet Gson still writes it; it is always "low" for every instance.
     */
    private final String density = "low";

    /**
     * Duplicates the literal keys in the annotations; changing one without the other splits them.
     */
    private static final String FIELD_URL = "url";
    private static final String FIELD_WIDTH = "width";
    private static final String FIELD_HEIGHT = "height";
    private static final String FIELD_X = "x";
    private static final String FIELD_Y = "y";
    private static final String FIELD_TILED = "tiled";
    private static final String FIELD_SCALE = "scale";

    /**
     * image
     * @param url url
     * @param width width
     * @param height height
     * @param x x
     * @param y y
     * @param tiled tiled
     * @param scale scale
     */
    public Image(String url, int width, int height, int x, int y, int tiled, float scale) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.tiled = tiled;
        this.scale = scale;
    }

    /**
     * get density
     * @return String
     */
    public final String getDensity() {
        return this.density;
    }

    /**
     * get url
     * @return String
     */
    public final String getUrl() {
        return this.url;
    }

    /**
     * get width
     * @return int
     */
    public final int getWidth() {
        return this.width;
    }

    /**
     * get height
     * @return int
     */
    public final int getHeight() {
        return this.height;
    }

    /**
     * get Scale
     * @return Float
     */
    public final float getScale() {
        // 1.0 is used when no positive scale is set
        return this.scale > 0.0F?this.scale:1.0F;
    }

    /**
     * get X
     * @return int
     */
    public final int getX() {
        return this.x;
    }

    /**
     * get y
     * @return int
     */
    public final int getY() {
        return this.y;
    }

    /**
     * is tiled
     * @return boolean
     */
    public final boolean isTiled() {
        // Only the value 1 means tiled; 0, 2 or any other number reads as not tiled.
        return this.tiled == 1;
    }
}
