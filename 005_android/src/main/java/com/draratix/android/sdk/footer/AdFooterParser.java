/*
 * Turns a footer JSON object into an AdFooter and falls back to AdFooter.DEFAULT for null input.
 * Entries 0 and 1 of an optional "images" array supply the top and bottom images, each read from a
 * nested "image" object.
 */
package com.draratix.android.sdk.footer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AdFooterParser {
    @NotNull
    public static AdFooter parse(@Nullable JSONObject jsonObject) {
        if (jsonObject == null) {
            return AdFooter.DEFAULT;
        } else {
            FooterImage topImage;
            FooterImage bottomImage;
            if (jsonObject.has("images")) {
                JSONArray images = jsonObject.getJSONArray("images");
                // optJSONObject returns null for a missing index or a non-object entry, so a
                // one-element array yields a top image and no bottom image.
                JSONObject optJSONObject = images.optJSONObject(0);

                JSONObject imageJson;
                if (optJSONObject != null) {
                    imageJson = optJSONObject.optJSONObject("image");
                } else {
                    imageJson = null;
                }
                if (imageJson != null) {
                    // getString throws if portrait_url is absent, while height and width default
                    // to 15 and link defaults to an empty string.
                    String portraitUrl = imageJson.getString("portrait_url");
                    topImage = new FooterImage(portraitUrl, imageJson.optInt("height", 15), imageJson.optInt("width", 15),
                            imageJson.optString("link"));
                } else {
                    topImage = null;
                }

                optJSONObject = images.optJSONObject(1);
                if (optJSONObject != null) {
                    imageJson = optJSONObject.optJSONObject("image");
                } else {
                    imageJson = null;
                }
                if (imageJson != null) {
                    String portraitUrl = imageJson.getString("portrait_url");
                    bottomImage = new FooterImage(portraitUrl, imageJson.optInt("height", 15), imageJson.optInt("width", 15),
                            imageJson.optString("link"));
                } else {
                    bottomImage = null;
                }
            } else {
                topImage = null;
                bottomImage = null;
            }
            // Mask 32 sets only bit 0x20, so the parsed values are kept, min_height defaults to 51
            // and visible is false.
            return new AdFooter(jsonObject.optString("text"), jsonObject.optString("background_color"),
                    jsonObject.optInt("min_height", 51), topImage, bottomImage, 32);
        }
    }
}
