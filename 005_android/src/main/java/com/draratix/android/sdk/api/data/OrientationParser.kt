/*
 * Maps an orientation string to AllowedOrientation; only an exact, case-sensitive "portrait" or
 * "landscape" matches, and anything else gives ANY.
 */
package com.draratix.android.sdk.api.data

object OrientationParser {

    @JvmStatic
    internal fun parseOrientation(orientation: String): AllowedOrientation {
        if (orientation == "portrait") return AllowedOrientation.PORTRAIT
        if (orientation == "landscape") return AllowedOrientation.LANDSCAPE
        return AllowedOrientation.ANY
    }
}
