/*
 * Turns one offer object from a JSON reply into a mostly immutable, Serializable value, and the
 * deprecated toJson writes it back out. fromJson reads each key with a default for when it is
 * absent. It validates the two URL fields through Utils, using the ApiHelper held by the
 * data-package DependencyHolder, and parses the optional cancellation dialog as a nested object.
 * The result goes to the longer constructor, which chains to the shorter one and then sets
 * webviewTimeout and preloadPlayerUrl. transactionId is the one field set after construction, and
 * it never comes from JSON.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.DraraTixProperties;
import com.draratix.android.sdk.utility.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Offer implements Serializable {

    /**
     * Holds the message, exit and continue texts read from the nested cancellation_dialog object.
     * It is Serializable so that an Offer holding one can be serialized as a whole.
     */
    public static class CancellationDialog implements Serializable {

        public final String messageText;
        public final String exitText;
        public final String continueText;

        public CancellationDialog(String messageText, String exitText, String continueText) {
            this.messageText = messageText;
            this.exitText = exitText;
            this.continueText = continueText;
        }

        public static CancellationDialog fromJson(String jsonString) throws JSONException {
            // A null string returns null before reaching the JSONObject constructor, so
            // Offer.cancellationDialog stays null in that case. Any other text must be valid JSON,
            // or JSONException is thrown.
            if (jsonString == null) {
                return null;
            }
            JSONObject json = new JSONObject(jsonString);
            String message = Utils.optString(json, FIELD_MESSAGE);
            String exit = Utils.optString(json, FIELD_EXIT);
            String _continue = Utils.optString(json, FIELD_CONTINUE);
            return new CancellationDialog(message, exit, _continue);
        }

        private static final String FIELD_MESSAGE = "message";
        private static final String FIELD_EXIT = "exit";
        private static final String FIELD_CONTINUE = "continue";
    }

    private static final String FIELD_ID = "id";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_DESCRIPTION = "description";
    private static final String FIELD_TYPE = "type";

    private static final String FIELD_CATALOG_FRAME_URL = "catalog_frame_url";
    private static final String FIELD_REWARD_ID = "reward_id";
    private static final String FIELD_REWARD_TEXT = "reward_text";
    private static final String FIELD_REWARD_QUANTITY = "reward_quantity";
    private static final String FIELD_REWARD_TOKEN = "reward_token";
    private static final String FIELD_SHOW_CLOSE_BUTTON = "show_close_button";
    private static final String FIELD_OFFER_INITIATION_TIMEOUT = "offer_initiation_timeout_in_seconds";
    private static final String FIELD_SKIP_PROSCENIUM = "skip_proscenium";
    private static final String FIELD_SKIP_THANK_YOU_SCREEN = "skip_thank_you_screen";
    private static final String FIELD_ALLOWED_ORIENTATION = "allowed_orientation";
    private static final String FIELD_RELAY_PROMISE_TOKEN = "relay_promise_token";
    private static final String FIELD_WEBVIEW_TIMEOUT = "webview_timeout";
    private static final String FIELD_PRELOAD_PLAYER_URL = "preload_player_url";
    private static final String FIELD_PRELOAD_MRAID_PAGE_READY_TIMEOUT = "preloaded_mraid_page_ready_timeout";
    private static final String FIELD_CANCELLATION_DIALOG = "cancellation_dialog";

    public final String id;
    public final String description;
    public final String type;
    public final String catalogFrameUrl;
    public final boolean showCloseButton;
    public final int offerInitiationTimeout;
    public final int preloadMraidPageReadyTimeout;
    public final boolean skipProscenium;
    public final boolean skipThankYouScreen;
    public final boolean relayPromiseToken;
    final String title;
    final int rewardQuantity;
    final String rewardId;
    final String rewardText;
    final String rewardToken;

    /**
     * Starts at 1200, so the shorter constructor, which never sets this field, leaves the same
     * value that fromJson uses when webview_timeout is absent.
     */
    public int webviewTimeout = 1200;
    public String preloadPlayerUrl;
    public CancellationDialog cancellationDialog;

    public final String allowedOrientation;

    /**
     * Not part of the JSON in either direction; it stays null until setTransactionId is called.
     */
    private String transactionId;

    public static Offer fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        String id = Utils.optString(json, FIELD_ID);
        String title = Utils.optString(json, FIELD_TITLE);
        String description = Utils.optString(json, FIELD_DESCRIPTION);
        String type = Utils.optString(json, FIELD_TYPE);
        // catalog_frame_url is checked by Utils.getValidatedUrlString, with a player path under
        // DraraTixProperties.getBaseUrl() supplied as the default. The ApiHelper comes from the
        // data-package DependencyHolder and is null if it was never set.
        String catalogFrameUrl = Utils.getValidatedUrlString(json, FIELD_CATALOG_FRAME_URL, DraraTixProperties.getBaseUrl() + "embedded_offers/player", DependencyHolder.getInstance().getApiHelper());
        String rewardId = Utils.optString(json, FIELD_REWARD_ID);
        String rewardText = Utils.optString(json, FIELD_REWARD_TEXT);
        String rewardToken = Utils.optString(json, FIELD_REWARD_TOKEN);
        int rewardQuantity = json.optInt(FIELD_REWARD_QUANTITY);
        // optBoolean gives false for a missing key, so show_close_button, skip_proscenium,
        // skip_thank_you_screen and relay_promise_token are all off unless the JSON sets them.
        boolean showCloseButton = json.optBoolean(FIELD_SHOW_CLOSE_BUTTON);
        int offerInitiationTimeout = json.optInt(FIELD_OFFER_INITIATION_TIMEOUT, 8); // default to 8 seconds
        // The fallback is the value just read, not 8 directly. With
        // offer_initiation_timeout_in_seconds set to 12 and no preloaded_mraid_page_ready_timeout,
        // both fields become 12; with neither key present, both become 8.
        int preloadMraidPageReadyTimeout = json.optInt(FIELD_PRELOAD_MRAID_PAGE_READY_TIMEOUT, offerInitiationTimeout); // default value is same as offerInitiationTimeout 
        boolean skipProscenium = json.optBoolean(FIELD_SKIP_PROSCENIUM);
        boolean skipThankYouScreen = json.optBoolean(FIELD_SKIP_THANK_YOU_SCREEN);
        String allowedOrientation = Utils.optString(json, FIELD_ALLOWED_ORIENTATION);
        boolean relayPromiseToken = json.optBoolean(FIELD_RELAY_PROMISE_TOKEN);
        int webviewTimeout = json.optInt(FIELD_WEBVIEW_TIMEOUT, 1200);
        // This call passes null where the catalog frame call passes a base-URL path.
        String preloadPlayerUrl = Utils.getValidatedUrlString(json, FIELD_PRELOAD_PLAYER_URL, null, DependencyHolder.getInstance().getApiHelper());
        // The nested dialog is fetched as a string and parsed again, and its result is null when
        // that string is null.
        CancellationDialog cancellationDialog = CancellationDialog.fromJson(Utils.optString(json, FIELD_CANCELLATION_DIALOG));
        // The arguments follow the longer constructor's order, where webviewTimeout sits between
        // allowedOrientation and relayPromiseToken and preloadPlayerUrl comes before
        // preloadMraidPageReadyTimeout. Several neighbouring parameters share a type, so a
        // misplaced argument still compiles.
        return new Offer(id, title, description, type, catalogFrameUrl, rewardId, rewardText, rewardToken, rewardQuantity, showCloseButton, offerInitiationTimeout, skipProscenium, skipThankYouScreen, allowedOrientation, webviewTimeout, relayPromiseToken, preloadPlayerUrl, preloadMraidPageReadyTimeout, cancellationDialog);
    }

    /**
     * This shorter constructor is also used by the longer one. When it is called directly,
     * webviewTimeout keeps its 1200 initializer and preloadPlayerUrl stays null.
     */
    Offer(String id, String title, String description, String type, String catalogFrameUrl, String rewardId, String rewardText, String rewardToken, int rewardQuantity, boolean showCloseButton, int offerInitiationTimeout, boolean skipProscenium, boolean skipThankYouScreen, String allowedOrientation, boolean relayPromiseToken, int preloadMraidPageReadyTimeout, CancellationDialog cancellationDialog) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.type = type;
        this.catalogFrameUrl = catalogFrameUrl;
        this.rewardId = rewardId;
        this.rewardText = rewardText;
        this.rewardToken = rewardToken;
        this.rewardQuantity = rewardQuantity;
        this.showCloseButton = showCloseButton;
        this.offerInitiationTimeout = offerInitiationTimeout;
        this.skipProscenium = skipProscenium;
        this.skipThankYouScreen = skipThankYouScreen;
        this.allowedOrientation = allowedOrientation;
        this.relayPromiseToken = relayPromiseToken;
        this.preloadMraidPageReadyTimeout = preloadMraidPageReadyTimeout;
        this.cancellationDialog = cancellationDialog;
    }

    /**
     * Delegates everything except webviewTimeout and preloadPlayerUrl, then assigns those two,
     * overwriting the 1200 initializer.
     */
    Offer(String id, String title, String description, String type, String catalogFrameUrl, String rewardId, String rewardText, String rewardToken, int rewardQuantity, boolean showCloseButton, int offerInitiationTimeout, boolean skipProscenium, boolean skipThankYouScreen, String allowedOrientation, int webviewTimeout, boolean relayPromiseToken, String preloadPlayerUrl, int preloadMraidPageReadyTimeout, CancellationDialog cancellationDialog) {
        this(id, title, description, type, catalogFrameUrl, rewardId, rewardText, rewardToken, rewardQuantity, showCloseButton, offerInitiationTimeout, skipProscenium, skipThankYouScreen, allowedOrientation, relayPromiseToken, preloadMraidPageReadyTimeout, cancellationDialog);
        this.webviewTimeout = webviewTimeout;
        this.preloadPlayerUrl = preloadPlayerUrl;
    }


    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public String getTitle()
    {
        return title;
    }

    public String getRewardId()
    {
        return rewardId;
    }

    public String getRewardText()
    {
        return rewardText;
    }

    public String getRewardToken()
    {
        return rewardToken;
    }

    public int getRewardQuantity()
    {
        return rewardQuantity;
    }

    /**
     * Serializes the given offer to JSON.
     *
     * @param offer the current {@link Offer}
     * @return JSONObject
     * @throws JSONException
     */
    @Deprecated
    public static JSONObject toJson(Offer offer) throws JSONException {

        // Writes the same keys that fromJson reads except allowed_orientation and
        // cancellation_dialog, and transactionId has no key, so those three values are absent from
        // the output.
        JSONObject offerJson = new JSONObject();
        offerJson.put(FIELD_ID, offer.id);
        offerJson.put(FIELD_TITLE, offer.title);
        offerJson.put(FIELD_DESCRIPTION, offer.description);
        offerJson.put(FIELD_TYPE, offer.type);
        offerJson.put(FIELD_CATALOG_FRAME_URL, offer.catalogFrameUrl);
        offerJson.put(FIELD_REWARD_ID, offer.rewardId);
        offerJson.put(FIELD_REWARD_TEXT, offer.rewardText);
        offerJson.put(FIELD_REWARD_QUANTITY, offer.rewardQuantity);
        offerJson.put(FIELD_REWARD_TOKEN, offer.rewardToken);
        offerJson.put(FIELD_SHOW_CLOSE_BUTTON, offer.showCloseButton);
        offerJson.put(FIELD_OFFER_INITIATION_TIMEOUT, offer.offerInitiationTimeout);
        offerJson.put(FIELD_PRELOAD_MRAID_PAGE_READY_TIMEOUT, offer.preloadMraidPageReadyTimeout);
        offerJson.put(FIELD_SKIP_PROSCENIUM, offer.skipProscenium);
        offerJson.put(FIELD_SKIP_THANK_YOU_SCREEN, offer.skipThankYouScreen);
        offerJson.put(FIELD_WEBVIEW_TIMEOUT, offer.webviewTimeout);
        offerJson.put(FIELD_RELAY_PROMISE_TOKEN, offer.relayPromiseToken);
        // When preloadPlayerUrl is null, org.json's put removes the key instead of storing a null,
        // so the output simply lacks preload_player_url.
        offerJson.put(FIELD_PRELOAD_PLAYER_URL, offer.preloadPlayerUrl);

        return offerJson;
    }
}
