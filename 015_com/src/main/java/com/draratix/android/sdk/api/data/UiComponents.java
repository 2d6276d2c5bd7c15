/*
 * Turns an optional JSON string into the UI sections of a response: a user info form and a no-ad
 * block. Each one is parsed only when its key is present and is left null otherwise.
 */
package com.draratix.android.sdk.api.data;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public final class UiComponents {

  private static final String FIELD_USER_INFO_FORM = "user_info_form";

  private static final String FIELD_NO_AD = "no_ad";

  @Nullable
  public final UserInfoForm userInfoForm;

  @Nullable
  public final NoAd noAd;

  @Nullable
  public static UiComponents fromJson(@Nullable String json) throws JSONException {
    // A null input yields a null result rather than an exception, so callers must null-check the
    // return value.
    if (json == null) {
      return null;
    }
    JSONObject jsonObject = new JSONObject(json);
    UserInfoForm userInfoForm = null;
    if (jsonObject.has(FIELD_USER_INFO_FORM)) {
      userInfoForm = UserInfoForm.fromJson(jsonObject.optJSONObject(FIELD_USER_INFO_FORM));
    }
    NoAd noAd = null;
    if (jsonObject.has(FIELD_NO_AD)) {
      noAd = NoAd.fromJson(jsonObject.optJSONObject(FIELD_NO_AD));
    }
    // The constructor takes noAd first, which is the reverse of the field order.
    return new UiComponents(noAd, userInfoForm);
  }

  UiComponents(@Nullable NoAd noAd, @Nullable UserInfoForm userInfoForm) {
    this.userInfoForm = userInfoForm;
    this.noAd = noAd;
  }
}
