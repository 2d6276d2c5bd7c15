/*
 * Carries one offer to preload, made of an id, a VAST tag URL and a directive string, as an
 * immutable value. Gson fills it from the id, vast_tag_url and directive keys, and Android can
 * pass it between components as a Parcelable. The Parcel constructor and writeToParcel must keep
 * the same field order. Because equals and hashCode are overridden together, instances can serve
 * as set elements or map keys.
 */
package com.draratix.android.sdk.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

import java.util.Arrays;

public final class OfferToPreload implements Parcelable {

    @SerializedName("id")
    private final String id;
    @SerializedName("vast_tag_url")
    private final String vastTagUrl;
    @SerializedName("directive")
    private final String directive;

    /**
     * OffersAvailableResponse passes this creator to Parcel.createTypedArrayList when it rebuilds
     * its offersToPreload list.
     */
    public static final Creator<OfferToPreload> CREATOR = new Creator<OfferToPreload>() {
        @Override
        public OfferToPreload[] newArray(int size) {
            return new OfferToPreload[size];
        }

        @Override
        public OfferToPreload createFromParcel(Parcel in) {
            return new OfferToPreload(in);
        }
    };

    public OfferToPreload(String id, String vastTagUrl, String directive) {
        this.id = id;
        this.vastTagUrl = vastTagUrl;
        this.directive = directive;
    }

    /**
     * Reads in the same order writeToParcel writes, which is id, vastTagUrl, directive; swapping
     * two lines would put values into the wrong fields without raising any error.
     */
    public OfferToPreload(Parcel in) {
        this.id = Utils.readStringFromParcel(in);
        this.vastTagUrl = Utils.readStringFromParcel(in);
        this.directive = Utils.readStringFromParcel(in);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        Utils.writeStringToParcel(dest, this.id);
        Utils.writeStringToParcel(dest, this.vastTagUrl);
        Utils.writeStringToParcel(dest, this.directive);
    }

    public final String getId() {
        return this.id;
    }

    public final String getVastTagUrl() {
        return this.vastTagUrl;
    }

    public final String getDirective() {
        return this.directive;
    }

    /**
     * TextUtils.equals treats two null strings as equal, so offers with matching null fields
     * compare equal. hashCode is overridden to match.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof OfferToPreload)) {
            return false;
        } else {
            OfferToPreload oo = (OfferToPreload) other;
            return TextUtils.equals(oo.getDirective(), this.getDirective())
              && TextUtils.equals(oo.getId(), this.getId())
              && TextUtils.equals(oo.getVastTagUrl(), this.getVastTagUrl());
        }
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode hashes a null element as 0, so offers with null fields still get a
        // stable hash that agrees with equals.
        return Arrays.hashCode(new Object[] {this.directive, this.id, this.vastTagUrl});
    }

}
