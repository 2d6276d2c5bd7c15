/*
 * Describes one piece of information an offer needs from the user: its name, title, package,
 * feature, a Type, a numeric version and an optional list of Value entries. Gson fills it from
 * capitalized keys such as Name and Values. The Parcelable methods write the four strings, then
 * the type by its constant name, then the double and the typed list, and they read back in that
 * same order. equals compares every field, using Utils.compareObjects for the values list.
 */
package com.draratix.android.sdk.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

import java.util.List;

public final class Requirement implements Parcelable {

    @SerializedName("Name")
    private final String name;
    @SerializedName("Title")
    private final String title;
    @SerializedName("Package")
    private final String packageName;
    @SerializedName("Feature")
    private final String feature;
    @SerializedName("Type")
    private final Type type;
    @SerializedName("Version")
    private final double version;
    @SerializedName("Values")
    private final ImmutableList<Value> values;

    public static final Creator<Requirement> CREATOR = new Creator<Requirement>() {
        @Override
        public Requirement[] newArray(int size) {
            return new Requirement[size];
        }

        @Override
        public Requirement createFromParcel(Parcel in) {
            return new Requirement(in);
        }
    };


    public Requirement(String name, String title, String packageName, String feature, Type type, double version, ImmutableList<Value> values) {
        this.name = name;
        this.title = title;
        this.packageName = packageName;
        this.feature = feature;
        this.type = type;
        this.version = version;
        this.values = values;
    }

    public Requirement(Parcel in) {
        this.name = Utils.readStringFromParcel(in);
        this.title = Utils.readStringFromParcel(in);
        this.packageName = Utils.readStringFromParcel(in);
        this.feature = Utils.readStringFromParcel(in);
        // The type travels as its enum constant name and is restored with Type.valueOf, which
        // throws IllegalArgumentException for a name that is not a constant, so renaming a
        // constant breaks reading parcels written with the old name.
        this.type = Type.valueOf(Utils.readStringFromParcel(in));
        this.version = in.readDouble();
        List<Value> valuesArray;
        // A values list written as null comes back null, so getValues can return null; otherwise
        // the list is wrapped in a new ImmutableList.
        if ((valuesArray = in.createTypedArrayList(Value.CREATOR)) != null) {
            this.values = new ImmutableList<>(valuesArray.toArray(new Value[valuesArray.size()]));
        } else {
            this.values = null;
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        Utils.writeStringToParcel(dest, this.name);
        Utils.writeStringToParcel(dest, this.title);
        Utils.writeStringToParcel(dest, this.packageName);
        Utils.writeStringToParcel(dest, this.feature);
        Utils.writeStringToParcel(dest, this.type.name());
        dest.writeDouble(this.version);
        dest.writeTypedList(this.values);
    }

    public final String getName() {
        return this.name;
    }

    public final String getTitle() {
        return this.title;
    }

    public final Type getType() {
        return this.type;
    }

    public final ImmutableList<Value> getValues() {
        return this.values;
    }

    public final double getVersion() {
        return this.version;
    }

    public final String getPackage() {
        return packageName;
    }

    public final String getFeature() {
        return this.feature;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Requirement)) {
            return false;
        } else {
            Requirement r = (Requirement) other;
            // Strings use TextUtils.equals, so two nulls match; version uses ==, so 1.0 equals 1.0
            // but two NaN versions differ; type is compared by enum identity.
            return TextUtils.equals(r.name, this.name)
              && TextUtils.equals(r.title, this.title)
              && TextUtils.equals(r.packageName, this.packageName)
              && TextUtils.equals(r.feature, this.feature)
              && r.version == this.version
              && r.type == this.type
              && Utils.compareObjects(r.values, this.values);
        }
    }

    /**
     * Gson matches these constants by name when it reads the Type key, and Type.valueOf matches
     * them by name when a parcel is read, so each name must equal its JSON string exactly, for
     * example SingleSelectSet.
     */
    public enum Type {
        Date,
        Location,
        SingleSelectSet,
    }

}
