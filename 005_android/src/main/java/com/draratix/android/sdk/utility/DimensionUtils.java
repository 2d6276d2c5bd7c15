package com.draratix.android.sdk.utility;

import android.content.Context;
import android.graphics.Color;

/**
 * Helper class for working with [Int] and [Pixel] types
 */
public abstract class DimensionUtils {

    /**
     * Returns the pixels of the given dp value, or [0] if the context is null.
     *
     * @param context the android context
     */
    public static final int dpToPx(int dp, Context context) {
        // A null context yields 0 rather than failing.
        if (context == null) {
            return 0;
        } else {
            float dpValue = (float) dp;
            // Negative dp values clamp to 0. Adding 0.5 before truncating rounds to the nearest
            // pixel, for example 10dp at density 1.5 gives 15.
            float safeDp = dpValue <= 0.0F ? 0.0F : dpValue;
            float pixels = safeDp * context.getResources().getDisplayMetrics().density;
            return (int) (pixels + 0.5F);
        }
    }

    /**
     * The [Px] value converted to [Dp] as a [Float] or [0.0f].
     */
    public static final float pxToDp(int px, Context context) {
        float pxValue = (float) px;
        // Unlike dpToPx, a null context throws here. Negative pixels clamp to 0.
        float safePixels = pxValue <= 0.0F ? 0.0F : pxValue;
        return safePixels / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns a valid {@link Color}
     *
     * @param hexColorString is a six or eight-element long string without a leading '#'. Six-element
     *                 long strings are in a [RRGGBB] format. Eight-element strings are in a
     *                 [RRGGBBAA] format.
     */
    public static final int parseColor(String hexColorString) {
        String hexColor;
        // Color.parseColor expects the alpha byte first, so RRGGBBAA is rotated to AARRGGBB. For
        // example "FF000080" becomes "#80FF0000".
        if (hexColorString.length() == 8) {
            String alpha = hexColorString.substring(6);
            hexColor = alpha + hexColorString.substring(0, 6);
        } else {
            hexColor = hexColorString;
        }

        String colorStr = '#' + hexColor;
        return Color.parseColor(colorStr);
    }
}
