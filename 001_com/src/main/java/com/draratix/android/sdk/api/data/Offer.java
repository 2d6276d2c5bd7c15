/*
 * Holds one offer as Gson reads it from the server's JSON, with each field mapped to the
 * snake_case key in the FIELD_ constants, plus a transaction id that the client sets itself. Most
 * getters, and the timeout and transaction-id setters, assert that they run on the main thread.
 * The skip flags, the allowed orientation and the plain setters from setId on do not check the
 * thread. Because Offer is Serializable and no field is transient, Java serialization writes every
 * field, the transaction id included.
 */
package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

import java.io.Serializable;

public class Offer implements Serializable {

    /**
     * Keys of the server JSON: changing a string value breaks parsing of that field, while
     * renaming a constant changes nothing on the wire.
     */
    private static final String FIELD_ID = "id";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_DESCRIPTION = "description";
    private static final String FIELD_TYPE = "type";
    private static final String FIELD_REWARD_ID = "reward_id";
    private static final String FIELD_REWARD_TEXT = "reward_text";
    private static final String FIELD_REWARD_QUANTITY = "reward_quantity";
    private static final String FIELD_REWARD_TOKEN = "reward_token";
    private static final String FIELD_SHOW_CLOSE_BUTTON = "show_close_button";
    private static final String FIELD_OFFER_INITIATION_TIMEOUT = "offer_initiation_timeout_in_seconds";
    private static final String FIELD_SKIP_PROSCENIUM = "skip_proscenium";
    private static final String FIELD_SKIP_THANK_YOU_SCREEN = "skip_thank_you_screen";
    private static final String FIELD_ALLOWED_ORIENTATION = "allowed_orientation";

    @SerializedName(FIELD_ID)
    private String id;

    @SerializedName(FIELD_TITLE)
    private String title;

    @SerializedName(FIELD_DESCRIPTION)
    private String description;

    @SerializedName(FIELD_TYPE)
    private String type;

    @SerializedName(FIELD_REWARD_ID)
    private String rewardId;

    @SerializedName(FIELD_REWARD_TEXT)
    private String rewardText;

    @SerializedName(FIELD_REWARD_TOKEN)
    private String rewardToken;

    @SerializedName(FIELD_REWARD_QUANTITY)
    private int rewardQuantity;

    /**
     * A boolean key missing from the JSON leaves its field false, and a missing reward quantity
     * leaves 0.
     */
    @SerializedName(FIELD_SHOW_CLOSE_BUTTON)
    private boolean showCloseButton;

    /**
     * Defaults to 8 seconds when the JSON has no timeout key, because Gson builds Offer through
     * its implicit no-argument constructor, so this initializer runs before fields are filled; for
     * example {"id":"a"} gives 8, while an explicit 0 gives 0.
     */
    @SerializedName(FIELD_OFFER_INITIATION_TIMEOUT)
    private int offerInitiationTimeout = 8;

    @SerializedName(FIELD_SKIP_PROSCENIUM)
    private boolean skipProscenium;

    @SerializedName(FIELD_SKIP_THANK_YOU_SCREEN)
    private boolean skipThankYouScreen;

    @SerializedName(FIELD_ALLOWED_ORIENTATION)
    private String allowedOrientation;

    private String transactionId;

    /**
     * Offer ID
     *
     * @return String
     */
    public String getId() {
        // Precondition: callers must be on the main thread, which Utils.assertRunningOnMainThread
        // checks here and in the other asserting accessors.
        Utils.assertRunningOnMainThread();
        return this.id;
    }

    /**
     * title
     *
     * @return String
     */
    public String getTitle() {
        Utils.assertRunningOnMainThread();
        return this.title;
    }

    /**
     * description
     *
     * @return String
     */
    public String getDescription() {
        Utils.assertRunningOnMainThread();
        return this.description;
    }

    /**
     * type
     *
     * @return String
     */
    public String getType() {
        Utils.assertRunningOnMainThread();
        return this.type;
    }

    /**
     * reward id
     *
     * @return String
     */
    public String getRewardId() {
        Utils.assertRunningOnMainThread();
        return this.rewardId;
    }

    /**
     * reward text
     *
     * @return String
     */
    public String getRewardText() {
        Utils.assertRunningOnMainThread();
        return this.rewardText;
    }

    /**
     * reward quantity
     *
     * @return Integer
     */
    public int getRewardQuantity() {
        Utils.assertRunningOnMainThread();
        return this.rewardQuantity;
    }

    /**
     * reward token
     *
     * @return String
     */
    public String getRewardToken() {
        Utils.assertRunningOnMainThread();
        return this.rewardToken;
    }

    /**
     * is show close button
     *
     * @return boolean
     */
    public boolean isShowCloseButton() {
        Utils.assertRunningOnMainThread();
        return this.showCloseButton;
    }

    /**
     * Returns seconds: 8 unless the JSON or setOfferInitiationTimeout supplied another value.
     */
    public int getOfferInitiationTimeout() {
        Utils.assertRunningOnMainThread();
        return this.offerInitiationTimeout;
    }

    public void setOfferInitiationTimeout(int timeout) {
        // Any int, zero or negative included, is stored as given.
        Utils.assertRunningOnMainThread();
        this.offerInitiationTimeout = timeout;
    }

    /**
     * Performs no main-thread assertion, unlike the getters above it.
     */
    public boolean isSkipProscenium() {
        return skipProscenium;
    }

    /**
     * Get the transaction Id
     *
     * @return String
     */
    public String getTransactionId() {
        Utils.assertRunningOnMainThread();
        return this.transactionId;
    }

    /**
     * return is skip thank you screen enabled
     *
     * @return boolean
     */
    public boolean isSkipThankYouScreen() {
        return this.skipThankYouScreen;
    }

    /**
     * set transaction id
     *
     * @param transactionId transactionId
     */
    public void setTransactionId(String transactionId) {
        Utils.assertRunningOnMainThread();
        this.transactionId = transactionId;
    }

    /**
     * Return allowed device orientations.
     *
     * @return String
     */
    public String getAllowedOrientation() {
        return allowedOrientation;
    }

    /**
     * This setter and all the ones after it skip the main-thread assertion and only assign the
     * field.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRewardId(String rewardId) {
        this.rewardId = rewardId;
    }

    public void setRewardText(String rewardText) {
        this.rewardText = rewardText;
    }

    public void setRewardToken(String rewardToken) {
        this.rewardToken = rewardToken;
    }

    public void setRewardQuantity(int rewardQuantity) {
        this.rewardQuantity = rewardQuantity;
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }

    public void setSkipProscenium(boolean skipProscenium) {
        this.skipProscenium = skipProscenium;
    }

    public void setSkipThankYouScreen(boolean skipThankYouScreen) {
        this.skipThankYouScreen = skipThankYouScreen;
    }

    public void setAllowedOrientation(String allowedOrientation) {
        this.allowedOrientation = allowedOrientation;
    }
}
