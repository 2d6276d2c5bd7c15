/*
 * Models the server reply to an offers request: the available offers, the information the user
 * must supply, offers to preload, UI components and an inventory cache timeout in seconds. Gson
 * fills it from the FIELD_ keys. As a Parcelable it writes three typed lists, then UiComponents
 * through Utils.writeToParcel, then the int, and it reads them back in exactly that order. Callers
 * can use hasRequiredInformation, hasLoadingScreen and getOffer to decide what to show before
 * reading the lists directly.
 */
package com.draratix.android.sdk.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

import java.util.List;

public final class OffersAvailableResponse implements Parcelable {

    public static final String FIELD_OFFERS_AVAILABLE = "offers_available";
    public static final String FIELD_REQUIRED_INFORMATION = "required_information";
    public static final String FIELD_OFFERS_TO_PRELOAD= "offers_to_preload";
    public static final String FIELD_UI_COMPONENTS = "ui_components";
    public static final String FIELD_INVENTORY_CACHE_TIMEOUT = "inventory_cache_timeout_in_seconds";

    @SerializedName(FIELD_OFFERS_AVAILABLE)
    private final ImmutableList<Offer> offersAvailable;
    @SerializedName(FIELD_REQUIRED_INFORMATION)
    private final ImmutableList<Requirement> requiredInformation;
    @SerializedName(FIELD_OFFERS_TO_PRELOAD)
    private final ImmutableList<OfferToPreload> offersToPreload;
    @SerializedName(FIELD_UI_COMPONENTS)
    private final UiComponents uiComponents;
    @SerializedName(FIELD_INVENTORY_CACHE_TIMEOUT)
    private final int inventoryCacheTimeoutInSecs;

    public static final Creator<OffersAvailableResponse> CREATOR = new Creator<OffersAvailableResponse>() {
        @Override
        public OffersAvailableResponse[] newArray(int size) {
            return new OffersAvailableResponse[size];
        }

        @Override
        public OffersAvailableResponse createFromParcel(Parcel source) {
            return new OffersAvailableResponse(source);
        }
    };

    /**
     * For each list, createTypedArrayList returns null when the matching writeTypedList was given
     * null, so a missing list stays null instead of becoming empty, and a non-null list is copied
     * into a new ImmutableList.
     */
    public OffersAvailableResponse(Parcel in) {
        List<Offer> offersArray;
        if ((offersArray = in.createTypedArrayList(Offer.CREATOR)) != null) {
            this.offersAvailable = new ImmutableList<>(offersArray.toArray(new Offer[offersArray.size()]));
        } else {
            this.offersAvailable = null;
        }
        List<Requirement> infoArray;
        if ((infoArray = in.createTypedArrayList(Requirement.CREATOR)) != null) {
            this.requiredInformation = new ImmutableList<>(infoArray.toArray(new Requirement[infoArray.size()]));
        } else {
            this.requiredInformation = null;
        }

        List<OfferToPreload> offerToPreloadArray;
        if ((offerToPreloadArray = in.createTypedArrayList(OfferToPreload.CREATOR)) != null) {
            this.offersToPreload = new ImmutableList<>(offerToPreloadArray.toArray(new OfferToPreload[offerToPreloadArray.size()]));
        } else {
            this.offersToPreload = null;
        }
        // This read must come after the three lists and before the int, mirroring writeToParcel;
        // UiComponents is read through Utils.readFromParcel with its class.
        this.uiComponents = Utils.readFromParcel(in, UiComponents.class);
        this.inventoryCacheTimeoutInSecs = in.readInt();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.offersAvailable);
        dest.writeTypedList(this.requiredInformation);
        dest.writeTypedList(this.offersToPreload);
        Utils.writeToParcel(dest, this.uiComponents, flags);
        dest.writeInt(this.inventoryCacheTimeoutInSecs);
    }

    public final ImmutableList<Offer> getOffersAvailable() {
        return this.offersAvailable;
    }

    public final ImmutableList<Requirement> getRequiredInformation() {
        return this.requiredInformation;
    }

    public final ImmutableList<OfferToPreload> getOffersToPreload() {
        return this.offersToPreload;
    }

    public final UiComponents getUiComponents() {
        return this.uiComponents;
    }

    public final int getInventoryCacheTimeoutInSecs() {
        return this.inventoryCacheTimeoutInSecs;
    }

    /**
     * Returns false both when the list is null and when it is empty, so an empty
     * required_information list also gives false.
     */
    public final boolean hasRequiredInformation() {
        return this.requiredInformation != null && this.requiredInformation.size() > 0;
    }

    /**
     * A null list logs a single line, but an empty list logs nothing; otherwise each Requirement
     * logs its name and type at verbose level.
     */
    public final void logRequiredInformation() {
        if (this.requiredInformation == null) {
            DraraTixLog.v("No requiredInformation");
        } else {
            for(int i = 0; i < this.requiredInformation.size(); ++i) {
                Requirement r = this.requiredInformation.get(i);
                DraraTixLog.v("Requires " + r.getName() + " : " + r.getType());
            }
        }
    }

    /**
     * The uiComponents null check must come first because getWebLoadingScreen dereferences it, and
     * the result is true only when both the components and their web loading screen exist.
     */
    public final boolean hasLoadingScreen() {
        return this.uiComponents != null && this.getWebLoadingScreen() != null;
    }

    /**
     * Throws NullPointerException when uiComponents is null, so hasLoadingScreen checks that a
     * UiComponents is present first.
     */
    public final UiComponents.WebLoadingScreen getWebLoadingScreen() {
        return this.getUiComponents().getWebLoadingScreen();
    }

    /**
     * Returns only the first offer: null when the list is null or empty, and the offer at index 0
     * when the list holds, say, three offers.
     */
    public final Offer getOffer() {
        return this.offersAvailable != null && this.offersAvailable.size() > 0 ? this.offersAvailable.get(0) : null;
    }

    /**
     * Compares all five fields through Utils.compareObjects, with the int timeout boxed for that
     * call.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof OffersAvailableResponse)) {
            return false;
        } else {
            OffersAvailableResponse response = (OffersAvailableResponse) other;
            return Utils.compareObjects(response.offersAvailable, this.offersAvailable)
              && Utils.compareObjects(response.requiredInformation, this.requiredInformation)
              && Utils.compareObjects(response.offersToPreload, this.offersToPreload)
              && Utils.compareObjects(response.uiComponents, this.uiComponents)
              && Utils.compareObjects(response.inventoryCacheTimeoutInSecs, this.inventoryCacheTimeoutInSecs);
        }
    }

}
