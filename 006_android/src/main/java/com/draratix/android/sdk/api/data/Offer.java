/*
 * Describes one offer parsed from JSON, covering display, reward, timing and player-URL settings,
 * plus a mutable transaction id set after parsing. fromJson applies these defaults: the catalog
 * frame URL falls back to a path under DraraTixProperties.getBaseUrl(), the initiation timeout to
 * 8, the preloaded page-ready timeout to the initiation timeout's final value, and the webview
 * timeout to 1200. Both URLs go through Utils.getValidatedUrlString with the API helper from
 * DependencyHolder, so parsing needs that singleton to be ready. The transaction id is kept
 * outside the JSON form and travels only through Java serialization.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.DraraTixProperties;
import com.draratix.android.sdk.utility.Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offer entity
 */
public class Offer implements Serializable {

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

    public final String id;
    final String title;
    public final String description;
    public final String type;
    public final String catalogFrameUrl;
    final String rewardId;
    final String rewardText;
    final int rewardQuantity;
    final String rewardToken;

    public final boolean showCloseButton;
    public final int offerInitiationTimeout;
    public final int preloadMraidPageReadyTimeout;
    public final boolean skipProscenium;
    public final boolean skipThankYouScreen;
    public final boolean relayPromiseToken;

    /**
     * The initializer matters for the shorter constructor, which does not assign this field, so an
     * Offer built that way still has 1200.
     */
    public int webviewTimeout = 1200;
    /**
     * Stays null unless the longer constructor sets it, and fromJson passes no fallback for it.
     */
    public String preloadPlayerUrl;
    public final String allowedOrientation;

    /**
     * Not written by toJson; set after parsing and carried only by Java serialization, since the
     * field is not transient.
     */
    private String transactionId;

    public static Offer fromJson(final String value) throws JSONException {
        final JSONObject json = new JSONObject(value);

        final String id = Utils.optString(json, FIELD_ID);
        final String title = Utils.optString(json, FIELD_TITLE);
        final String description = Utils.optString(json, FIELD_DESCRIPTION);
        final String type = Utils.optString(json, FIELD_TYPE);

        // Built fresh on each call from the current base URL, so a change to the base URL affects
        // offers parsed after it.
        final String defaultCatalogUrl = DraraTixProperties.getBaseUrl() + "embedded_offers/player";
        // The default catalog URL is passed as the fallback for a missing or unaccepted
        // catalog_frame_url.
        final String catalogFrameUrl = Utils.getValidatedUrlString(json, FIELD_CATALOG_FRAME_URL, defaultCatalogUrl, DependencyHolder.getInstance().getApiHelper());
        final String rewardId = Utils.optString(json, FIELD_REWARD_ID);
        final String rewardText = Utils.optString(json, FIELD_REWARD_TEXT);
        final String rewardToken = Utils.optString(json, FIELD_REWARD_TOKEN);
        final int rewardQuantity = json.optInt(FIELD_REWARD_QUANTITY);

        final boolean showCloseButton = json.optBoolean(FIELD_SHOW_CLOSE_BUTTON);
        // With the key absent the timeout is 8; optInt also accepts a numeric string such as "12".
        final int offerInitiationTimeout = json.optInt(FIELD_OFFER_INITIATION_TIMEOUT, 8);
        // Defaults to the initiation timeout just read: {"offer_initiation_timeout_in_seconds":
        // 12} gives 12 for both, and an empty object gives 8 for both.
        final int preloadMraidPageReadyTimeout = json.optInt(FIELD_PRELOAD_MRAID_PAGE_READY_TIMEOUT, offerInitiationTimeout);
        final boolean skipProscenium = json.optBoolean(FIELD_SKIP_PROSCENIUM);
        final boolean skipThankYouScreen = json.optBoolean(FIELD_SKIP_THANK_YOU_SCREEN);
        final String allowedOrientation = Utils.optString(json, FIELD_ALLOWED_ORIENTATION);
        final boolean relayPromiseToken = json.optBoolean(FIELD_RELAY_PROMISE_TOKEN);
        // The same 1200 as the field initializer, so an offer without this key behaves as one
        // built with the shorter constructor.
        final int webviewTimeout = json.optInt(FIELD_WEBVIEW_TIMEOUT, 1200);

        // null is passed as the fallback, so preloadPlayerUrl may be null after parsing.
        final String preloadPlayerUrl = Utils.getValidatedUrlString(json, FIELD_PRELOAD_PLAYER_URL, null, DependencyHolder.getInstance().getApiHelper());

        // The argument order matches the longer constructor, where webviewTimeout comes before
        // relayPromiseToken; swapping neighbouring arguments of the same type would compile
        // silently.
        return new Offer(id, title, description, type, catalogFrameUrl, rewardId, rewardText, rewardToken, rewardQuantity,
                         showCloseButton, offerInitiationTimeout, skipProscenium, skipThankYouScreen, allowedOrientation,
                         webviewTimeout, relayPromiseToken, preloadPlayerUrl, preloadMraidPageReadyTimeout);
    }

    /**
     * Sets every final field; webviewTimeout keeps its 1200 initializer and preloadPlayerUrl stays
     * null.
     */
    Offer(String id, String title, String description, String type, String catalogFrameUrl, String rewardId, String rewardText, String rewardToken, int rewardQuantity, boolean showCloseButton, int offerInitiationTimeout, boolean skipProscenium, boolean skipThankYouScreen, String allowedOrientation, boolean relayPromiseToken, int preloadMraidPageReadyTimeout) {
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
    }


    Offer(String id, String title, String description, String type, String catalogFrameUrl, String rewardId, String rewardText, String rewardToken, int rewardQuantity, boolean showCloseButton, int offerInitiationTimeout, boolean skipProscenium, boolean skipThankYouScreen, String allowedOrientation, int webviewTimeout, boolean relayPromiseToken, String preloadPlayerUrl, int preloadMraidPageReadyTimeout) {

        this(id, title, description, type, catalogFrameUrl, rewardId, rewardText, rewardToken, rewardQuantity, showCloseButton, offerInitiationTimeout, skipProscenium, skipThankYouScreen, allowedOrientation, relayPromiseToken, preloadMraidPageReadyTimeout);
        // These two fields are not final, so they are assigned after delegating to the shorter
        // constructor, overwriting the 1200 initializer.
        this.webviewTimeout = webviewTimeout;
        this.preloadPlayerUrl = preloadPlayerUrl;
    }

    /**
     * The transaction id is mutable, unlike most fields, so the same Offer instance can be tagged
     * after it is parsed.
     */
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTitle() {
        return title;
    }

    public String getRewardId() {
        return rewardId;
    }

    public String getRewardText() {
        return rewardText;
    }

    public String getRewardToken() {
        return rewardToken;
    }

    public int getRewardQuantity() {
        return rewardQuantity;
    }

    /**
     * @param offer Offer
     * @return JSONObject containing the offer.
     * @throws JSONException if cannot be converted to JSON.
     */
    @Deprecated
    public static JSONObject toJson(final Offer offer) throws JSONException {

        // Writes the fields back under the same keys that fromJson reads.
        JSONObject json = new JSONObject();

        // Json Conversion
        json.put(FIELD_ID, offer.id);
        // title and the reward fields are package-private; this class reads them directly, while
        // outside callers go through the getters.
        json.put(FIELD_TITLE, offer.title);
        json.put(FIELD_DESCRIPTION, offer.description);
        json.put(FIELD_TYPE, offer.type);
        json.put(FIELD_CATALOG_FRAME_URL, offer.catalogFrameUrl);
        json.put(FIELD_REWARD_ID, offer.rewardId);
        json.put(FIELD_REWARD_TEXT, offer.rewardText);
        json.put(FIELD_REWARD_QUANTITY, offer.rewardQuantity);
        json.put(FIELD_REWARD_TOKEN, offer.rewardToken);

        json.put(FIELD_SHOW_CLOSE_BUTTON, offer.showCloseButton);
        json.put(FIELD_OFFER_INITIATION_TIMEOUT, offer.offerInitiationTimeout);
        json.put(FIELD_PRELOAD_MRAID_PAGE_READY_TIMEOUT, offer.preloadMraidPageReadyTimeout);
        json.put(FIELD_SKIP_PROSCENIUM, offer.skipProscenium);
        json.put(FIELD_SKIP_THANK_YOU_SCREEN, offer.skipThankYouScreen);

        json.put(FIELD_WEBVIEW_TIMEOUT, offer.webviewTimeout);
        json.put(FIELD_RELAY_PROMISE_TOKEN, offer.relayPromiseToken);

        // Android's JSONObject.put removes the key when given null, so a null preload URL leaves
        // preload_player_url out of the object instead of writing JSON null.
        json.put(FIELD_PRELOAD_PLAYER_URL, offer.preloadPlayerUrl);

        return json;
    }

}
