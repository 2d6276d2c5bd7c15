/*
 * Holds footer settings: text, background color, minimum height, two optional images and a
 * visibility flag. The constructor takes a bitmask that lets callers fall back to a default for
 * each argument.
 */
package com.draratix.android.sdk.footer;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public final class AdFooter implements Serializable {
    /**
     * Each set bit of {@code defaultsMask} replaces the matching argument with its default value;
     * bit 0x20 sets {@code visible} to false.
     */
    public AdFooter(String text, String backgroundColor, int minHeight, FooterImage topImage, FooterImage bottomImage, int defaultsMask) {
        // visible starts true and only bit 0x20 turns it off; no argument sets it directly.
        boolean visible = true;
        if ((defaultsMask & 1) != 0) {
            text = null;
        }
        if ((defaultsMask & 2) != 0) {
            backgroundColor = null;
        }
        if ((defaultsMask & 4) != 0) {
            minHeight = 0;
        }
        if ((defaultsMask & 8) != 0) {
            topImage = null;
        }
        if ((defaultsMask & 0x10) != 0) {
            bottomImage = null;
        }
        if ((defaultsMask & 0x20) != 0) {
            visible = false;
        }
        this.text = text;
        this.backgroundColor = backgroundColor;
        this.minHeight = minHeight;
        this.topImage = topImage;
        this.bottomImage = bottomImage;
        this.visible = visible;
    }

    @Nullable
    public final String text;

    @Nullable
    public String backgroundColor;

    public final int minHeight;

    @Nullable
    public final FooterImage topImage;

    @Nullable
    public final FooterImage bottomImage;
    public final boolean visible;

    /**
     * 31 is 0x1F: bits 1, 2, 4, 8 and 0x10 reset all five arguments to null or 0, while 0x20 is
     * clear, so the default footer is visible.
     */
    public static final AdFooter DEFAULT = new AdFooter(null, null, 0, null, null, 31);
}
