package com.draratix.android.sdk.api.data.prequal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data class that corresponds to the information on the font of the loading screen received to a prequal request.
 */
public class Font {

    /** The name of the font. */
    public final String fontName;
    /** The font size as a percentage. */
    public final float fontSizePercentage;
    /** The color of the font. */
    public final String fontColor;
    /** The text alignment. */
    public final String textAlignment;
    /** The height between the lines of the paragraph text. */
    public final int textLineHeight;

    /** Token for the default value for the name of the font. */
    private static final String DEFAULT_FONT = "Helvetica-Neue-Light";
    /** Token for the default value for the font size. */
    private static final float DEFAULT_FONT_SIZE_PERCENTAGE = 0.02f;
    /** Token for the default value for the font color. */
    private static final String DEFAULT_FONT_COLOR = "444444";
    /** Token for the default value for the text alignment. */
    private static final String DEFAULT_TEXT_ALIGNMENT = "left";
    /** Token for the default value for the height between the lines of the paragraph text. */
    private static final int DEFAULT_TEXT_LINE_HEIGHT = 4;

    /** Token for the field name in the prequal request for the name of the font. */
    static final String FIELD_FONTNAME = "font_name";
    /** Token for the field name in the prequal request for the font size. */
    static final String FIELD_FONTSIZE = "font_size_android";
    /** Token for the field name in the prequal request for the font color. */
    static final String FIELD_FONTCOLOR = "font_color";
    /** Token for the field name in the prequal request for the text alignment. */
    static final String FIELD_TEXTALIGNMENT = "text_alignment";
    /** Token for the field name in the prequal request for the text line height. */
    static final String FIELD_TEXTLINEHEIGHT = "text_line_height";
    /** Token for the field name in the prequal request for the font object. */
    static final String FIELD_FONT = "font";

    private Font(String fontName, float fontSizePercentage, String fontColor, String textAlignment, int textLineHeight) {
        this.fontName = fontName;
        this.fontSizePercentage = fontSizePercentage;
        this.fontColor = fontColor;
        this.textAlignment = textAlignment;
        this.textLineHeight = textLineHeight;
    }

    /**
     * A null object gives the default font. Each field missing from a present object falls back to
     * its own default.
     */
    public static Font fromJSON(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null)
            return defaultFont();
        else {
            // The font size is read from "font_size_android", not a shared size key, and is
            // narrowed from double to float. A missing or non-numeric value gives 0.02. The line
            // height goes through optInt, so 4.7 becomes 4.
            return new Font(
                    jsonObject.optString(FIELD_FONTNAME, DEFAULT_FONT),
                    (float) jsonObject.optDouble(FIELD_FONTSIZE, DEFAULT_FONT_SIZE_PERCENTAGE),
                    jsonObject.optString(FIELD_FONTCOLOR, DEFAULT_FONT_COLOR),
                    jsonObject.optString(FIELD_TEXTALIGNMENT, DEFAULT_TEXT_ALIGNMENT),
                    jsonObject.optInt(FIELD_TEXTLINEHEIGHT, DEFAULT_TEXT_LINE_HEIGHT)
            );
        }
    }

    /**
     * Package-private, so Style can build its default without a public entry point.
     */
    static Font defaultFont() {
        return new Font(DEFAULT_FONT, DEFAULT_FONT_SIZE_PERCENTAGE, DEFAULT_FONT_COLOR, DEFAULT_TEXT_ALIGNMENT, DEFAULT_TEXT_LINE_HEIGHT);
    }
}
