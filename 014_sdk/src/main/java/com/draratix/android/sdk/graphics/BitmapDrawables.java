package com.draratix.android.sdk.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Bitmaps the SDK draws without resources, one per screen density. Each is a plain placeholder:
 * a solid light-grey bar sized for its density, created on first use and then reused.
 */
public enum BitmapDrawables {
    LOGO_MDPI(60, 20),
    LOGO_HDPI(90, 30),
    LOGO_XXHDPI(180, 60);

    private static final int PLACEHOLDER_COLOR = Color.rgb(224, 224, 224);

    private final int width;
    private final int height;
    private Bitmap bitmap;

    BitmapDrawables(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * @return the bitmap of this drawable; the same instance on every call
     */
    public synchronized Bitmap getBitmap() {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(PLACEHOLDER_COLOR);
        }
        return bitmap;
    }
}
