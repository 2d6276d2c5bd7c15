/*
 * Builds a WebTrafficHeader from header JSON and returns a fixed set of built-in styling values
 * when the object is null. The seventeen constructor arguments are positional, so both branches
 * must keep the same order: colors and HTML-formatted texts first, then finish and next button
 * sizes, then button and indicator colors, header height, and close button, chevron and spinner
 * colors.
 */
package com.draratix.android.sdk.header;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/** Parser for parsing a {@link WebTrafficHeader} object. */
public abstract class WebTrafficHeaderParser {
    @NotNull
    public static WebTrafficHeader parse(@Nullable JSONObject jsonObject) throws org.json.JSONException {
        if (jsonObject == null) {
            // The countdown text holds a %s placeholder; both buttons default to 60 by 20, and the
            // minimum header height is 55.
            return new WebTrafficHeader(
                    "D9D9D9",
                    "<font color='#3a3a3a'>Some websites</font>",
                    "<font color='#ffffff'>Next</font>",
                    "<font color='#ffffff'>Finish</font>",
                    "<font color='#5D5D5D'><b>%s</b></font>",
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
            );
        } else {
            // Every field except spinner_tint_color is required: a missing key or a wrong type
            // makes getString, getInt or getJSONObject throw JSONException. spinner_tint_color may
            // be absent or null, which gives a null argument.
            return new WebTrafficHeader(
                    jsonObject.getString("header_background_color"),
                    jsonObject.getString("title_text"),
                    jsonObject.getString("next_button_text"),
                    jsonObject.getString("finish_button_text"),
                    jsonObject.getString("countdown_text"),
                    jsonObject.getJSONObject("finish_button_minimum_size").getInt("width"),
                    jsonObject.getJSONObject("finish_button_minimum_size").getInt("height"),
                    jsonObject.getJSONObject("next_button_minimum_size").getInt("width"),
                    jsonObject.getJSONObject("next_button_minimum_size").getInt("height"),
                    jsonObject.getString("next_button_color"),
                    jsonObject.getString("finish_button_color"),
                    jsonObject.getString("page_indicator_color"),
                    jsonObject.getString("page_indicator_color_selected"),
                    jsonObject.getInt("minimum_header_height"),
                    jsonObject.getString("close_button_color"),
                    jsonObject.getString("chevron_color"),
                    jsonObject.isNull("spinner_tint_color") ? null : jsonObject.getString("spinner_tint_color")
            );
        }
    }
}
