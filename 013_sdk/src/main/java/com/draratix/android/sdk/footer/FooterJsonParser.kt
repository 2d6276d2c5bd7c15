/*
 * Turns an optional footer JSON object into FooterProperties, returning FooterProperties.DEFAULT
 * when the object is null.
 */
package com.draratix.android.sdk.footer

import org.json.JSONObject

/**
 * Parses footers from JSON
 */
object FooterJsonParser {
    /**
     * Parse a footer
     */
    internal fun parse(json: JSONObject?) = if (json == null) {
        FooterProperties.DEFAULT
    } else {
        var icon1: FooterIconInfo? = null
        var icon2: FooterIconInfo? = null

        // Only the first two images entries are read; a missing entry or image object leaves that
        // icon null, while an image without portrait_url makes getString throw JSONException.
        if (json.has("images")) {
            val images = json.getJSONArray("images")

            icon1 = images.optJSONObject(0)?.optJSONObject("image")?.let { icon ->
                FooterIconInfo(
                    icon.getString("portrait_url"),
                    icon.optInt("height", 15),
                    icon.optInt("width", 15),
                    icon.optString("link")
                )
            }

            icon2 = images.optJSONObject(1)?.optJSONObject("image")?.let { icon ->
                FooterIconInfo(
                    icon.getString("portrait_url"),
                    icon.optInt("height", 15),
                    icon.optInt("width", 15),
                    icon.optString("link")
                )
            }
        }

        // A missing min_height becomes 51 and a missing background_color becomes null; icon height
        // and width each default to 15.
        FooterProperties(
            json.optString("text"),
            json.optString("background_color", null),
            json.optInt("min_height", 51),
            icon1,
            icon2
        )
    }
}
