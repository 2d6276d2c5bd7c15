package com.draratix.android.sdk.api.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.draratix.android.sdk.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A label and value pair, used as one entry of a RequiredInformation's values.
 */
public final class Value {

  /**
   * The field name of the label of a {@link Value}.
   */
  public static final String FIELD_LABEL = "Label";

  /**
   * The field name of the value of this {@link Value}.
   */
  public static final String FIELD_VALUE = "Value";

  /**
   * The label (title) of the {@link Value}.
   */
  @Nullable
  public final String label;

  /**
   * The value itself.
   */
  @Nullable
  public final String value;

  /**
   * Converts a json string to a Value object.
   */
  @NonNull
  public static Value fromJson(@NonNull String json) throws JSONException {
    // Both fields are optional, so an empty object gives a Value whose label and value are
    // whatever Utils.optString returns for a missing key.
    JSONObject jsonObject = new JSONObject(json);
    String label = Utils.optString(jsonObject, FIELD_LABEL);
    String value = Utils.optString(jsonObject, FIELD_VALUE);
    return new Value(label, value);
  }

  /**
   * Creates a new {@link Value} object.
   */
  public Value(@Nullable String label, @Nullable String value) {
    this.label = label;
    this.value = value;
  }
}
