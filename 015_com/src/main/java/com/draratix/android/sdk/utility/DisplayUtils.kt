@file:JvmName("DisplayUtils")

package com.draratix.android.sdk.utility

import android.content.Context
import android.graphics.Color

/**
 * DP - to - PX converter
 * 
 * @param dp  - value in DP to be converted to pixels.
 * @param context - context to get DisplayMetrics
 *
 * @return int - px value
 */
fun dpToPx(dp: Int, context: Context?): Int {
    if (context == null) return 0
    var value = dp.toFloat()
    // Zero or negative dp gives 0 px.
    if (dp > 0) {
        val displayMetrics = context.resources.displayMetrics
        val density = displayMetrics.density
        value = dp * density
    } else {
        value = 0f
    }
    // Adding 0.5 rounds to the nearest pixel. For example, 3 dp at density 1.5 gives 4.5, which
    // becomes 5.
    return (value + 0.5f).toInt()
}

fun pxToDp(px: Int, context: Context): Float {
    return if (px > 0) px / context.resources.displayMetrics.density else 0f
}

fun String.parseHexColor(): Int {
    // For 8-digit values the last two digits are moved to the front
    val hyprFmtHex = if (length == 8) {
        // Turns RRGGBBAA into the AARRGGBB order parseColor expects. For example, "FF000080"
        // becomes "80FF0000".
        substring(6) + substring(0, 6)
    } else {
        this
    }

    return Color.parseColor("#$hyprFmtHex")
}
