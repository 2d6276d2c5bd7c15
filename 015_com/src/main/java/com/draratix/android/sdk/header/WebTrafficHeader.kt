/*
 * Holds the text, colour strings, button sizes and minimum height that style the web traffic
 * header, and builds them from a JSON configuration or from built-in defaults when no JSON is
 * given. Instances are immutable and Serializable, and value equality covers all seventeen
 * properties. The nested Factory, reached through the companion's FACTORY field, is the only
 * builder shown: it either reads every required key from the JSON or, for a null argument, falls
 * back to a fixed default set. The presenter reads these values and passes the colour strings
 * through parseHexColor before handing them to the view.
 */
package com.draratix.android.sdk.header

import com.draratix.android.sdk.utility.JsonUtils.getNullableString
import java.io.Serializable
import org.json.JSONObject

/**
 * Represents the configuration (text, colors, etc.) for the web traffic header.
 */
class WebTrafficHeader(val bgColor: String,
                       val titleText: String,
                       val nextButtonText: String,
                       val finishButtonText: String,
                       val countDownText: String,
                       val finishButtonMinWidth: Int,
                       val finishButtonMinHeight: Int,
                       val nextButtonMinWidth: Int,
                       val nextButtonMinHeight: Int,
                       val nextButtonColor: String,
                       val finishButtonColor: String,
                       val pageIndicatorColor: String,
                       val pageIndicatorSelectedColor: String,
                       val minimumHeaderHeight: Int,
                       val closeButtonColor: String,
                       val chevronColor: String,
                       val spinnerColor: String?
): Serializable {

    /**
     * Folds all seventeen properties in declaration order with the multiplier 31, so two headers
     * that equals treats as equal always produce the same hash; for example, if two headers differ
     * only in nextButtonMinWidth (60 vs 61), the difference enters the hash at that step and is
     * then scaled by 31 for each later property.
     */
    override fun hashCode(): Int {
        var result = bgColor.hashCode()
        result = 31 * result + titleText.hashCode()
        result = 31 * result + nextButtonText.hashCode()
        result = 31 * result + finishButtonText.hashCode()
        result = 31 * result + countDownText.hashCode()
        result = 31 * result + finishButtonMinWidth.hashCode()
        result = 31 * result + finishButtonMinHeight.hashCode()
        result = 31 * result + nextButtonMinWidth.hashCode()
        result = 31 * result + nextButtonMinHeight.hashCode()
        result = 31 * result + nextButtonColor.hashCode()
        result = 31 * result + finishButtonColor.hashCode()
        result = 31 * result + pageIndicatorColor.hashCode()
        result = 31 * result + pageIndicatorSelectedColor.hashCode()
        result = 31 * result + minimumHeaderHeight.hashCode()
        result = 31 * result + closeButtonColor.hashCode()
        result = 31 * result + chevronColor.hashCode()
        // spinnerColor is the only nullable property, so a null value contributes 0 instead of
        // calling hashCode on null.
        result = 31 * result + (spinnerColor?.hashCode() ?: 0)
        return result
    }

    /**
     * Compares the same seventeen properties that hashCode uses and stops at the first mismatch;
     * any property added to the class must be added to both methods to keep them consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // Rejects null and objects of other types, and smart-casts other so the field comparisons
        // below can read its properties.
        if (other !is WebTrafficHeader) return false

        if (this.bgColor != other.bgColor) return false
        if (this.titleText != other.titleText) return false
        if (this.nextButtonText != other.nextButtonText) return false
        if (this.finishButtonText != other.finishButtonText) return false
        if (this.countDownText != other.countDownText) return false
        if (this.finishButtonMinWidth != other.finishButtonMinWidth) return false
        if (this.finishButtonMinHeight != other.finishButtonMinHeight) return false
        if (this.nextButtonMinWidth != other.nextButtonMinWidth) return false
        if (this.nextButtonMinHeight != other.nextButtonMinHeight) return false
        if (this.nextButtonColor != other.nextButtonColor) return false
        if (this.finishButtonColor != other.finishButtonColor) return false
        if (this.pageIndicatorColor != other.pageIndicatorColor) return false
        if (this.pageIndicatorSelectedColor != other.pageIndicatorSelectedColor) return false
        if (this.minimumHeaderHeight != other.minimumHeaderHeight) return false
        if (this.closeButtonColor != other.closeButtonColor) return false
        if (this.chevronColor != other.chevronColor) return false
        // Kotlin's != on nullable strings treats two nulls as equal, so headers with no spinner
        // colour still match.
        if (this.spinnerColor != other.spinnerColor) return false

        return true
    }

    /**
     * Produces the form "WebTrafficHeader(bgColor=..., titleText=..., ...)" with properties in
     * declaration order; a null spinnerColor is appended as the text "null".
     */
    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("WebTrafficHeader(")
        builder.append("bgColor=")
        builder.append(this.bgColor)
        builder.append(", ")
        builder.append("titleText=")
        builder.append(this.titleText)
        builder.append(", ")
        builder.append("nextButtonText=")
        builder.append(this.nextButtonText)
        builder.append(", ")
        builder.append("finishButtonText=")
        builder.append(this.finishButtonText)
        builder.append(", ")
        builder.append("countDownText=")
        builder.append(this.countDownText)
        builder.append(", ")
        builder.append("finishButtonMinWidth=")
        builder.append(this.finishButtonMinWidth)
        builder.append(", ")
        builder.append("finishButtonMinHeight=")
        builder.append(this.finishButtonMinHeight)
        builder.append(", ")
        builder.append("nextButtonMinWidth=")
        builder.append(this.nextButtonMinWidth)
        builder.append(", ")
        builder.append("nextButtonMinHeight=")
        builder.append(this.nextButtonMinHeight)
        builder.append(", ")
        builder.append("nextButtonColor=")
        builder.append(this.nextButtonColor)
        builder.append(", ")
        builder.append("finishButtonColor=")
        builder.append(this.finishButtonColor)
        builder.append(", ")
        builder.append("pageIndicatorColor=")
        builder.append(this.pageIndicatorColor)
        builder.append(", ")
        builder.append("pageIndicatorSelectedColor=")
        builder.append(this.pageIndicatorSelectedColor)
        builder.append(", ")
        builder.append("minimumHeaderHeight=")
        builder.append(this.minimumHeaderHeight)
        builder.append(", ")
        builder.append("closeButtonColor=")
        builder.append(this.closeButtonColor)
        builder.append(", ")
        builder.append("chevronColor=")
        builder.append(this.chevronColor)
        builder.append(", ")
        builder.append("spinnerColor=")
        builder.append(this.spinnerColor)
        builder.append(')')
        return builder.toString()
    }

    companion object {
        /**
         *  Factory that creates [WebTrafficHeader] instances from JSON configuration.
         */
        @JvmField
        val FACTORY = Factory()
    }

    /**
     * Stateless builder; a single shared instance is enough for every call.
     */
    class Factory {
        /**
         * Assembles a [WebTrafficHeader] from the JSON configuration.
         *
         * @param json  The JSON header configuration.
         * @return  The header configuration.
         */
        fun fromJson(json: JSONObject?): WebTrafficHeader {
            // A non-null JSON object must contain every required key, and getString, getInt and
            // getJSONObject throw JSONException when one is missing or has the wrong type, so no
            // partial defaults are merged in. The elvis fallback applies only when json is null,
            // because the run block always returns a header. For example, fromJson(null) yields
            // minimumHeaderHeight 55, both buttons with minimum size 60 by 20, and a countdown
            // template containing a single %s that the presenter later fills with the time.
            return json?.run {
                // Arguments are positional and must follow the constructor order. Each
                // minimum-size object is looked up twice, once for its width and once for its
                // height, and spinner_tint_color is the only optional key, so it may produce a
                // null spinnerColor.
                WebTrafficHeader(
                        getString("header_background_color"),
                        getString("title_text"),
                        getString("next_button_text"),
                        getString("finish_button_text"),
                        getString("countdown_text"),
                        getJSONObject("finish_button_minimum_size").getInt("width"),
                        getJSONObject("finish_button_minimum_size").getInt("height"),
                        getJSONObject("next_button_minimum_size").getInt("width"),
                        getJSONObject("next_button_minimum_size").getInt("height"),
                        getString("next_button_color"),
                        getString("finish_button_color"),
                        getString("page_indicator_color"),
                        getString("page_indicator_color_selected"),
                        getInt("minimum_header_height"),
                        getString("close_button_color"),
                        getString("chevron_color"),
                        getNullableString(this, "spinner_tint_color")
                )
            } ?: WebTrafficHeader(
                    "D9D9D9",
                    "<font color='#3a3a3a'>Some websites</font>",
                    "<font color='#ffffff'>Next</font>",
                    "<font color='#ffffff'>Finish</font>",
                    "<font color='#5D5D5D'><b>%s</b></font>", //NON-NLS
                    60,
                    20,
                    60,
                    20,
                    "527FBD",
                    "527FBD",
                    "AAAAAA",
                    "527FBD",
                    55,
                    "5D5D5D",
                    "ffffff",
                    "737373"
            )
        }
    }
}
