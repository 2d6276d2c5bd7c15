package com.draratix.android.sdk.api.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.draratix.android.sdk.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A piece of information the user must supply, with an optional min and max bound whose presence
 * is tracked separately from its value.
 */
public final class RequiredInformation {

  /**
   * Field name of the name of this {@link RequiredInformation}.
   */
  private static final String FIELD_NAME = "Name";

  /**
   * Field name of the title of this {@link RequiredInformation}.
   */
  private static final String FIELD_TITLE = "Title";

  /**
   * Field name of the type of this {@link RequiredInformation}.
   */
  private static final String FIELD_TYPE = "Type";

  /**
   * Field name of the values presented by this {@link RequiredInformation}.
   */
  private static final String FIELD_VALUES = "Values";

  /**
   * Field name of the min value.
   */
  private static final String FIELD_MIN = "min";

  /**
   * Field name of the max value.
   */
  private static final String FIELD_MAX = "max";

  /**
   * Field name of the hint value.
   */
  private static final String FIELD_HINT = "hint";

  @Nullable
  public final String name;

  @Nullable
  public final String title;

  @NonNull
  public final Type type;

  /**
   * The value passed in the {@link RequiredInformation}.
   */
  @NonNull
  public final List<Value> values;

  /**
   * Only meaningful when minExist is true; 0 otherwise carries no bound.
   */
  private int min;

  private boolean minExist;

  /**
   * The hint text for the {@link RequiredInformation}.
   */
  @Nullable
  public final String hint;

  /**
   * Only meaningful when maxExist is true; 0 otherwise carries no bound.
   */
  private int max;

  private boolean maxExist;


  /**
   * The type of the {@link RequiredInformation}.
   */
  public enum Type {
    Date,
    SingleSelectSet,
    NaturalNumber,
  }

  /**
   * Creates a new {@link RequiredInformation} object.
   */
  public RequiredInformation(@Nullable String name, @Nullable String title, @NonNull Type type, @NonNull List<Value>
      values, @Nullable String hint) {
    this.name = name;
    this.title = title;
    this.type = type;
    this.values = values;
    this.hint = hint;
  }

  /**
   * Converts the string form of the {@link RequiredInformation} to a {@link RequiredInformation} object.
   */
  @NonNull
  public static RequiredInformation fromJson(String json) throws JSONException {
    JSONObject jsonObject = new JSONObject(json);
    String name = Utils.optString(jsonObject, FIELD_NAME);
    String title = Utils.optString(jsonObject, FIELD_TITLE);
    // valueOf needs an exact constant name such as "NaturalNumber"; an unknown or absent type
    // throws rather than defaulting.
    Type type = Type.valueOf(Utils.optString(jsonObject, FIELD_TYPE));
    String hint = Utils.optString(jsonObject, FIELD_HINT);


    // Process values from the server
    List<Value> values = new ArrayList<>();
    JSONArray jsonArray = jsonObject.optJSONArray(FIELD_VALUES);
    if (jsonArray != null) {
      for (int i = 0; i < jsonArray.length(); i++) {
        // Each array element is re-serialised and parsed as its own Value, so elements must be
        // JSON objects.
        values.add(Value.fromJson(jsonArray.get(i).toString()));
      }
    }
    final RequiredInformation requiredInformation = new RequiredInformation(name, title, type, values, hint);
    // Process the max and min values from the server
    if (jsonObject.has(FIELD_MIN)) {
      requiredInformation.setMin(jsonObject.getInt(FIELD_MIN));
    }
    if (jsonObject.has(FIELD_MAX)) {
      requiredInformation.setMax(jsonObject.getInt(FIELD_MAX));
    }
    return requiredInformation;
  }

  /**
   * Gets the min set value for the {@link RequiredInformation}.
   */
  public final int getMin() {
    return min;
  }

  /**
   * Sets the min value for the {@link RequiredInformation}.
   */
  public final void setMin(int mMin) {
    // Setting any value, including 0, marks the bound as present.
    min = mMin;
    minExist = true;
  }

  /**
   * Gets the max set value for the {@link RequiredInformation}.
   */
  public final int getMax() {
    return max;
  }

  /**
   * Sets the max value for the {@link RequiredInformation}.
   */
  public final void setMax(int mMax) {
    max = mMax;
    maxExist = true;
  }

  /**
   * Returns whether this {@link RequiredInformation} has a min value set.
   */
  public final boolean isMinExist() {
    return minExist;
  }

  /**
   * Returns whether this {@link RequiredInformation} has a max value set.
   */
  public final boolean isMaxExist() {
    return maxExist;
  }
}
