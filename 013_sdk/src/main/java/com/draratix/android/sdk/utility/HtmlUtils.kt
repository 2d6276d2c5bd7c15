package com.draratix.android.sdk.utility

import android.os.Build
import android.text.Html
import android.text.Spanned

/**
 * Turns the HTML text the script sends for labels into styled text.
 */
internal object HtmlUtils {
    fun fromHtml(text: String): Spanned =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(text)
        }
}
