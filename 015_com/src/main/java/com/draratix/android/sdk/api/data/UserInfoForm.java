/*
 * Builds a read-only description of how a user info form looks from a JSON object the caller has
 * already parsed, for example the "user_info_form" entry read by UiComponents. Scalar styling
 * values are read straight from their keys. The four image lists are each delegated to
 * ImageWrapper.fromJsonArray, and the footer to Footer.Companion.fromJson. The public final fields
 * keep snake_case names that match their JSON keys.
 */
package com.draratix.android.sdk.api.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.draratix.android.sdk.footer.Footer;
import com.draratix.android.sdk.utility.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfoForm {

  private static final String FIELD_BACKGROUND_ALPHA = "background_alpha";
  private static final String FIELD_BACKGROUND_COLOR = "background_color";
  private static final String FIELD_BACKGROUND_IMAGE = "background_image";
  private static final String FIELD_SUBMIT_BUTTON_IMAGE = "submit_button_image";
  private static final String FIELD_TITLE = "title";
  private static final String FIELD_TITLE_BACKGROUND_IMAGE = "title_background_image";
  private static final String FIELD_TITLE_COLOR = "title_color";
  private static final String FIELD_TITLE_SIZE = "title_size";
  private static final String FIELD_TITLE_TRANSITION_IMAGE = "title_transition_image";

  @Nullable
  public final String title;

  @Nullable
  public final String title_color;

  public final int title_size;

  @Nullable
  public final String background_color;

  public final float background_alpha;

  @NonNull
  public final List<ImageWrapper> background_image;

  @NonNull
  public final List<ImageWrapper> submit_button_image;

  @NonNull
  public final List<ImageWrapper> title_background_image;

  @NonNull
  public final List<ImageWrapper> title_transition_image;

  @NonNull
  public final Footer footer;

  public static UserInfoForm fromJson(@NonNull JSONObject jsonObject) throws JSONException {

    String title = Utils.optString(jsonObject, FIELD_TITLE);
    String titleColor = Utils.optString(jsonObject, FIELD_TITLE_COLOR);
    // optInt gives 0 when "title_size" is absent or not numeric, so a zero size can mean "not
    // sent".
    int titleSize = jsonObject.optInt(FIELD_TITLE_SIZE);
    String backgroundColor = Utils.optString(jsonObject, FIELD_BACKGROUND_COLOR);
    // optDouble without a fallback returns NaN when the key is missing. The cast keeps it as
    // Float.NaN, so callers should test with Float.isNaN rather than comparing against a number.
    float backgroundAlpha = (float) jsonObject.optDouble(FIELD_BACKGROUND_ALPHA);
    // optJSONArray yields null when the key is absent or holds a non-array, and that null is
    // handed to fromJsonArray as is.
    List<ImageWrapper> backgroundImage = ImageWrapper.fromJsonArray(jsonObject.optJSONArray(FIELD_BACKGROUND_IMAGE));
    List<ImageWrapper> submitButtonImage = ImageWrapper
        .fromJsonArray(jsonObject.optJSONArray(FIELD_SUBMIT_BUTTON_IMAGE));
    List<ImageWrapper> titleBackgroundImage = ImageWrapper
        .fromJsonArray(jsonObject.optJSONArray(FIELD_TITLE_BACKGROUND_IMAGE));
    List<ImageWrapper> titleTransitionImage = ImageWrapper
        .fromJsonArray(jsonObject.optJSONArray(FIELD_TITLE_TRANSITION_IMAGE));
    // This key is written as a literal rather than a FIELD_ constant, and optJSONObject passes
    // null when it is missing.
    Footer footer = Footer.Companion.fromJson(jsonObject.optJSONObject("footer"));
    // The arguments must follow the constructor's order: three strings, then the int and the
    // float. Because titleColor and backgroundColor are both strings, swapping them would still
    // compile but mix up the colours.
    return new UserInfoForm(
        title,
        titleColor,
        backgroundColor,
        titleSize,
        backgroundAlpha,
        backgroundImage,
        submitButtonImage,
        titleBackgroundImage,
        titleTransitionImage,
        footer
    );
  }

  /**
   * Stores the given list and footer references directly, without copying them.
   */
  public UserInfoForm(@Nullable String title, @Nullable String titleColor, @Nullable String backgroundColor,
                      int titleSize, float backgroundAlpha, @NonNull List<ImageWrapper> backgroundImage,
                      @NonNull List<ImageWrapper> submitButtonImage, @NonNull List<ImageWrapper> titleBackgroundImage,
                      @NonNull List<ImageWrapper> titleTransitionImage, @NonNull Footer footer) {
    this.title = title;
    this.title_color = titleColor;
    this.background_color = backgroundColor;
    this.title_size = titleSize;
    this.background_alpha = backgroundAlpha;
    this.background_image = backgroundImage;
    this.submit_button_image = submitButtonImage;
    this.title_background_image = titleBackgroundImage;
    this.title_transition_image = titleTransitionImage;
    this.footer = footer;
  }
}
