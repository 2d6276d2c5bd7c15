package com.draratix.android.sdk.api.data.prequal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data class that corresponds to the footer of the loading screen received to a prequal request.
 * It can be missing.
 */
public class Footer {
    /** The style of the layout of the footer. */
    public final Style style;
    /** The values of the image displayed in the footer. */
    public final Image image;
    /** The string of text displayed in the footer. */
    public final String text;
    /** The CTA url. */
    public final String url;

    /** Token for the field name in the prequal request for the footer. */
    public static final String FIELD_FOOTER = "footer";
    /** Token for the field name in the prequal request for the cta url. */
    public static final String FIELD_URL = "url" ;
    /** Token for the field name in the prequal request for the footer text. */
    public static final String FIELD_TEXT = "text";

    private Footer(Style style, Image image, String text, String url) {
        this.style = style;
        this.image = image;
        this.text = text;
        this.url = url;
    }

    /**
     * Unlike Style and Border, a null object gives null, not a default. Callers must handle a
     * missing footer.
     */
    public static Footer fromJson (JSONObject maybeObject) throws JSONException {
        if (maybeObject == null)
            return null;
        else {
            // A missing style still yields the default style. A missing image stays null. A
            // missing text or url gives an empty string rather than null.
            return new Footer(
                    Style.fromJSON(maybeObject.optJSONObject(Style.FIELD_STYLE)),
                    Image.fromJSON(maybeObject.optJSONObject(Image.FIELD_IMAGE)),
                    maybeObject.optString(FIELD_TEXT),
                    maybeObject.optString(FIELD_URL)
            );
        }
    }

}
