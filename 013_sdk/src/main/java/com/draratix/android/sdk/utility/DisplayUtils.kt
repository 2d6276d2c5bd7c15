package com.draratix.android.sdk.utility

import android.content.Context
import android.graphics.Color

object DisplayUtils {
    /**
     * Convert a dp value to pixel
     *
     * @param dp the value in dp
     *
     * @param context the corresponding context
     * @return the value of the dp input expressed in number of pixels, or 0 without a context
     */
    fun dpToPx(dp: Int, context: Context?): Int {
        // A null context gives 0 instead of throwing.
        return if (context == null){
            0
        } else{
            val density: Float = context.resources.displayMetrics.density
            ((if (dp > 0) density * dp else 0f) + 0.5f).toInt()
        }

    }

    /**
     * Convert a pixel value to dp based on device screen density
     *
     * @param px the value in pixels
     *
     * @param context the corresponding context
     * @return the value of the pixel input in dp
     */
    fun pxToDp(px: Int, context: Context): Float {

        // Non-positive px gives 0.
        return (if (px > 0) px.toFloat() / context.resources.displayMetrics.density else 0f)
    }

    /**
     * Parse a color given in hex without '#' (RRGGBBAA or RRGGBB) to an int used in Android
     *
     * @param color a string color given with 8 hex digits (RGBA format) or 6 (RGB format)
     * @return integer formatted color
     */
    fun parseHexColor(color : String): Int {
        var formattedColor = color
        // Only 8-digit input is reordered; other lengths go to Color.parseColor unchanged and it
        // throws on invalid input.
        if(color.length == 8){
            //to parse the hex properly, move the 2 digits representing the alpha (at the end of the string) to the beginning of the string
            formattedColor = color.substring(6) + color.substring(0,6)
        }
        return Color.parseColor("#" + formattedColor)
    }
}
