package com.draratix.android.sdk.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

/**
 * POJO class to transfer to and from JSON representation
 */
public class Offer implements Parcelable{
    public static final Creator<Offer> CREATOR = new Creator<Offer>() {
        public Offer createFromParcel(final Parcel in) {
            return new Offer(in);
        }

        public Offer[] newArray(final int size) {
            return new Offer[size];
        }
    };
    /**
     * The string constant to indicate an offer is an YouTube video offer.
     */
    public static final String YOUTUBE_OFFER = "you_tube_video";
    /**
     * Unique identification used in API calls and other data.
     */
    @SerializedName("id")
    private String id;
    /**
     * The name of the offer.
     */
    @SerializedName("title")
    private String title;
    /**
     * The description of the offer.
     */
    @SerializedName("description")
    private String description;
    /**
     * The offer type.
     */
    @SerializedName("type")
    private String type;
    /**
     * The reward identification token.
     */
    @SerializedName("reward_id")
    private String rewardId;
    /**
     * The reward description text.
     */
    @SerializedName("reward_text")
    private String rewardText;
    /**
     * The Reward token for verifying completion.
     */
    @SerializedName("reward_token")
    private String rewardToken;
    /**
     * The number of rewards to grant to the user.
     */
    @SerializedName("reward_quantity")
    private int rewardQuantity;
    /**
     * True if the offer close button is shown, false otherwise.
     */
    @SerializedName("show_close_button")
    private boolean showCloseButton;
    /**
     * The offer initiation timeout in seconds.
     */
    @SerializedName("offer_initiation_timeout_in_seconds")
    private int offerInitiationTimeout = 8;
    /**
     * The transaction identification of the completed offer.
     */
    private String transactionId;

    public Offer(){

    }

    /**
     * Field order here must mirror writeToParcel exactly; description comes before title in both.
     */
    public Offer(final Parcel parcel) {
        this.id = Utils.readStringFromParcel(parcel);
        this.description = Utils.readStringFromParcel(parcel);
        this.title = Utils.readStringFromParcel(parcel);
        this.type = Utils.readStringFromParcel(parcel);
        this.rewardId = Utils.readStringFromParcel(parcel);
        this.rewardText = Utils.readStringFromParcel(parcel);
        this.rewardToken = Utils.readStringFromParcel(parcel);
        this.rewardQuantity = parcel.readInt();
        this.showCloseButton = Utils.readBooleanFromParcel(parcel);
        this.transactionId = Utils.readStringFromParcel(parcel);
        // The timeout is read last, matching its position in writeToParcel.
        this.offerInitiationTimeout = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Any change to this order must also be made in the Parcel constructor.
        Utils.writeStringToParcel(dest, id);
        Utils.writeStringToParcel(dest, description);
        Utils.writeStringToParcel(dest, title);
        Utils.writeStringToParcel(dest, type);
        Utils.writeStringToParcel(dest, rewardId);
        Utils.writeStringToParcel(dest, rewardText);
        Utils.writeStringToParcel(dest, rewardToken);
        dest.writeInt(rewardQuantity);
        Utils.writeBooleanToParcel(dest, showCloseButton);
        Utils.writeStringToParcel(dest, transactionId);
        dest.writeInt(offerInitiationTimeout);
    }

    /**
     * @return the unique offer identifier.
     */
    public String getId() {
        Utils.assertRunningOnMainThread();
        return id;
    }

    /**
     * @return the offer title.
     */
    public String getTitle() {
        Utils.assertRunningOnMainThread();
        return title;
    }

    /**
     * @return the offer description.
     */
    public String getDescription() {
        Utils.assertRunningOnMainThread();
        return description;
    }

    /**
     * @return the offer type.
     */
    public String getType() {
        Utils.assertRunningOnMainThread();
        return type;
    }

    /**
     * @return the reward id.
     */
    public String getRewardId() {
        Utils.assertRunningOnMainThread();
        return rewardId;
    }

    /**
     * @return the reward text.
     */
    public String getRewardText() {
        Utils.assertRunningOnMainThread();
        return rewardText;
    }

    /**
     * @param id The id to set.
     */
    public void setId(final String id) {
        Utils.assertRunningOnMainThread();
        this.id = id;
    }

    /**
     * @param title The title to set.
     */
    public void setTitle(final String title) {
        Utils.assertRunningOnMainThread();
        this.title = title;
    }

    /**
     * @param description The description to set.
     */
    public void setDescription(final String description) {
        Utils.assertRunningOnMainThread();
        this.description = description;
    }

    /**
     * @param type The type to set.
     */
    public void setType(final String type) {
        Utils.assertRunningOnMainThread();
        this.type = type;
    }

    /**
     * @param rewardId The rewardId to set.
     */
    public void setRewardId(final String rewardId) {
        Utils.assertRunningOnMainThread();
        this.rewardId = rewardId;
    }

    /**
     * @param rewardText The rewardText to set.
     */
    public void setRewardText(final String rewardText) {
        Utils.assertRunningOnMainThread();
        this.rewardText = rewardText;
    }

    /**
     * @return the transaction id.
     */
    public String getTransactionId() {
        Utils.assertRunningOnMainThread();
        return transactionId;
    }

    /**
     * @param transactionId The transactionId to set.
     */
    public void setTransactionId(final String transactionId) {
        Utils.assertRunningOnMainThread();
        this.transactionId = transactionId;
    }

    /**
     * @return the offer reward quantity.
     */
    public int getRewardQuantity() {
        Utils.assertRunningOnMainThread();
        return rewardQuantity;
    }

    /**
     * @param rewardQuantity The rewardQuantity to set.
     */
    public void setRewardQuantity(final int rewardQuantity) {
        Utils.assertRunningOnMainThread();
        this.rewardQuantity = rewardQuantity;
    }

    /**
     * @return the reward token.
     */
    public String getRewardToken() {
        Utils.assertRunningOnMainThread();
        return rewardToken;
    }

    /**
     * @param rewardToken The rewardToken to set.
     */
    public void setRewardToken(final String rewardToken) {
        Utils.assertRunningOnMainThread();
        this.rewardToken = rewardToken;
    }

    /**
     * @return true if the close button is shown, false otherwise.
     */
    public boolean isShowCloseButton() {
        Utils.assertRunningOnMainThread();
        return showCloseButton;
    }

    /**
     * @param showCloseButton If true, the close button will be shown, otherwise it won't.
     */
    public void setShowCloseButton(final boolean showCloseButton) {
        Utils.assertRunningOnMainThread();
        this.showCloseButton = showCloseButton;
    }

    /**
     * @return the offer initiation timeout in seconds.
     */
    public int getOfferInitiationTimeout() {
        Utils.assertRunningOnMainThread();
        return offerInitiationTimeout;
    }

    /**
     * @param offerInitiationTimeout the offerInitiationTimeout in seconds.
     */
    public void setOfferInitiationTimeout(final int offerInitiationTimeout) {
        Utils.assertRunningOnMainThread();
        this.offerInitiationTimeout = offerInitiationTimeout;
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Offer)) {
            return false;
        }
        final Offer otherOffer = (Offer) object;
        // Every parcelled field takes part, and TextUtils.equals treats two nulls as equal.
        return (TextUtils.equals(otherOffer.id, id)
                && TextUtils.equals(otherOffer.title, title)
                && TextUtils.equals(otherOffer.description, description)
                && TextUtils.equals(otherOffer.type, type)
                && TextUtils.equals(otherOffer.rewardId, rewardId)
                && TextUtils.equals(otherOffer.rewardText, rewardText)
                && TextUtils.equals(otherOffer.rewardToken, rewardToken)
                && otherOffer.rewardQuantity == rewardQuantity
                && otherOffer.showCloseButton == showCloseButton
                && TextUtils.equals(otherOffer.transactionId, transactionId)
                && otherOffer.offerInitiationTimeout == offerInitiationTimeout);
    }

    /**
     * Types of offers that the server can send to a client.
     */
    public enum Type {
        /**
         * YouTube videos.
         */
        YOU_TUBE_VIDEO("you_tube_video"),
        /**
         * Web offers.
         */
        WEB_TRAFFIC("web_traffic"),
        /**
         * VAST video offers.
         */
        VAST_VIDEO("vast_video")
        ;
        /**
         * @param type The string value for the type.
         */
        Type(final String type) {
            // This value matches the JSON type string, for example vast_video.
            this.value = type;
        }

        /**
         * @return the string representation of the type.
         */
        @Override
        public String toString() {
            return this.value;
        }

        /**
         * The string value for the type.
         */
        private String value;
    }
}
