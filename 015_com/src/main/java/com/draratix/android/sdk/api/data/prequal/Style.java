package com.draratix.android.sdk.api.data.prequal;

import com.draratix.android.sdk.utility.Utils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data class that corresponds to the information on the main layout style of the loading screen received to a prequal request.
 */
public class Style {

    /** The background color of the layout. */
    public final String backgroundColor;
    /** The padding values of the layout. */
    public final List<Integer> padding;
    /** The margin values of the layout. */
    public final List<Integer> margin;
    /** Information about the font at the loading screen. */
    public final Font font;
    /** Information about the border at the loading screen. */
    public final Border border;

    /** Token for the default value for the background color.*/
    static final String DEFAULT_BACKGROUND_COLOR = "FFFFFFFF";
    /** Token for the default value for the padding values of the layout. */
    static final List<Integer> DEFAULT_PADDING = Arrays.asList(10, 2);
    /** Token for the default value for the margins of the layout. */
    static final List<Integer> DEFAULT_MARGIN = Arrays.asList(0, 10);

    /** Token for the field name in the prequal request for the background color. */
    static final String FIELD_BACKGROUNDCOLOR = "background_color";
    /** Token for the field name in the prequal request for the padding values. */
    static final String FIELD_PADDING = "padding";
    /** Token for the field name in the prequal request for the margin values. */
    static final String FIELD_MARGIN = "margin";
    /** Token for the field name in the prequal request the style object. */
    static final String FIELD_STYLE = "style";

    private Style(String backgroundColor, List<Integer> padding, List<Integer> margin, Font font, Border border) {
        this.backgroundColor = backgroundColor;
        this.padding = padding;
        this.margin = margin;
        this.font = font;
        this.border = border;
    }

    /**
     * A null object gives the full default style, including the default font and border. Otherwise
     * each field falls back on its own.
     */
    public static Style fromJSON(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null)
            return defaultStyle();
        else {
            // The padding and margin lists depend on Utils.optIntList. Font and border are parsed
            // from nested objects, and each gives its default when the nested object is absent.
            return new Style(
                    jsonObject.optString(FIELD_BACKGROUNDCOLOR, DEFAULT_BACKGROUND_COLOR),
                    Utils.optIntList(jsonObject.optJSONArray(FIELD_PADDING), DEFAULT_PADDING),
                    Utils.optIntList(jsonObject.optJSONArray(FIELD_MARGIN), DEFAULT_MARGIN),
                    Font.fromJSON(jsonObject.optJSONObject(Font.FIELD_FONT)),
                    Border.fromJSON(jsonObject.optJSONObject(Border.FIELD_BORDER))
            );
        }
    }

    /**
     * DEFAULT_PADDING and DEFAULT_MARGIN are shared across every default style. They come from
     * Arrays.asList, so their elements can be replaced but the list can't grow or shrink.
     */
    public static Style defaultStyle() {
        return new Style(DEFAULT_BACKGROUND_COLOR, DEFAULT_PADDING, DEFAULT_MARGIN, Font.defaultFont(), Border.defaultBorder());
    }

}
