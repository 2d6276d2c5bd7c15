/*
 * Turns a JSON description of an offer visit into an immutable Trampoline that holds content and
 * player URLs, timing limits, reward details and a nested PageLoadJS script bundle.
 * Trampoline.fromJson is the entry point. It reads every key from one JSONObject, builds the urls
 * list and passes the page_load_js text to PageLoadJS.fromJson. It then hands all the values to
 * the constructor in one positional call. Instances share no state; each parse produces a new
 * object whose fields are public and final.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain value holder built by fromJson or by direct construction; the constructor itself neither
 * validates nor defaults anything.
 */
public class Trampoline {

    /**
     * JSON key names read by fromJson. Renaming one changes which input key is looked up, and a
     * key that matches nothing gives the field whatever its opt lookup returns for a missing key.
     */
    private static final String FIELD_PAGE_LOAD_JS = "page_load_js";
    private static final String FIELD_VISIT_LENGTH = "visit_length";
    private static final String FIELD_OFFER_TITLE = "offer_title";
    private static final String FIELD_MAXIMUM_PAGE_LOAD_WAIT_TIME_IN_SECONDS = "maximum_page_load_wait_time_in_seconds";
    private static final String FIELD_TOKEN = "token";
    private static final String FIELD_MYCDN_URL = "mycdn_url";
    private static final String FIELD_NONSSL_CDN_URL = "nonssl_cdn_url";
    private static final String FIELD_PLAYER_NONSSL_URL = "player_nonssl_url";
    private static final String FIELD_PLAYER_SSL_URL = "player_ssl_url";
    private static final String FIELD_MYCDN_RELPATH = "mycdn_relpath";
    private static final String FIELD_OFFER_SKIN_PATH = "offer_skin_path";
    private static final String FIELD_VIEWING_ID = "viewing_id";
    private static final String FIELD_URLS = "urls";
    private static final String FIELD_REWARD_ID = "reward_id";
    private static final String FIELD_REWARD_QUANTITY = "reward_quantity";
    private static final String FIELD_REWARD_TEXT = "reward_text";
    private static final String FIELD_REWARD_TIMESTAMP = "reward_timestamp";
    private static final String FIELD_REWARD_TOKEN = "reward_token";
    private static final String FIELD_PLAYER_APPLICATION_ORIGIN = "player_application_origin";
    private static final String FIELD_PROBABILITY_OF_DURATION_UPDATE = "probability_of_duration_update";
    private static final String FIELD_TRACKING_IMPRESSION_HTML = "tracking_impression_html";

    /**
     * Read with optInt, so a missing or non-numeric visit_length leaves 0.
     */
    public final int visitLength;
    public final String token;
    public final String mycdnUrl;
    public final String nonsslCdnUrl;
    public final String mycdnRelpath;
    public final String playerSslUrl;
    public final String playerNonsslUrl;
    public final String offerSkinPath;
    /**
     * Never null after fromJson, because an empty list is created before the optional array is
     * read; elements keep their input order.
     */
    public final List<String> urls;
    public final int viewingId;
    public final int rewardId;
    public final int rewardQuantity;
    public final String rewardText;
    public final String rewardTimestamp;
    public final String rewardToken;
    public final String playerApplicationOrigin;
    /**
     * Set to -1 when the key is absent rather than 0, so an absent value can be told apart from an
     * explicit 0.
     */
    public final float probabilityOfDurationUpdate;
    /**
     * May be null, because PageLoadJS.fromJson returns null when given null text.
     */
    public final PageLoadJS pageLoadJS;
    public final String offerTitle;
    /**
     * Read from maximum_page_load_wait_time_in_seconds through optInt, so it is 0 when that key is
     * absent.
     */
    public final int maxPageLoadTimeSec;
    public final String trackingImpressingHtml;

    /**
     * Pairs a list of script strings with an integer-to-integer map parsed from a separate JSON
     * document; the constructor makes sure neither collection is null.
     */
    public static class PageLoadJS {

        private static final String FIELD_JS = "js";
        private static final String FIELD_MAP = "map";

        public final List<String> js;
        public final Map<Integer, Integer> map;

        /**
         * Returns null for null input, while a missing js or map key only gives an empty
         * collection. Example: {"js":["a","b"],"map":{"3":7}} yields js [a, b] and map {3=7}.
         */
        public static PageLoadJS fromJson(final String json) throws JSONException {
            if (json == null) {
                return null;
            }

            final JSONObject jsonObject = new JSONObject(json);
            final List<String> js = new ArrayList<>();
            final JSONArray jsArray = jsonObject.optJSONArray(FIELD_JS);

            if (jsArray != null) {
                for (int i = 0; i < jsArray.length(); i++) {
                    js.add(jsArray.getString(i));
                }
            }

            final JSONObject mapObject = jsonObject.optJSONObject(FIELD_MAP);
            final Map<Integer, Integer> map = new HashMap<>();
            if (mapObject != null) {
                // JSON object keys are strings, so each is converted to an Integer below. A key
                // such as "x" makes Integer.valueOf throw NumberFormatException, and a value
                // getInt cannot coerce to int makes it throw JSONException; either one aborts the
                // whole parse.
                final Iterator<String> keys = mapObject.keys();
                while (keys.hasNext()) {
                    final String keyString = keys.next();
                    final Integer value = mapObject.getInt(keyString);
                    final Integer key = Integer.valueOf(keyString);
                    // Distinct text keys can collide after conversion: "03" and "3" both become 3,
                    // so whichever comes later in key iteration replaces the other.
                    map.put(key, value);
                }
            }

            return new PageLoadJS(js, map);
        }

        /**
         * Replaces a null list or map with a new empty one so callers can iterate without null
         * checks; non-null arguments are kept by reference and not copied.
         */
        public PageLoadJS(final List<String> js, final Map<Integer, Integer> map) {
            if (js == null) {
                this.js = new ArrayList<>();
            } else {
                this.js = js;
            }
            if (map == null) {
                this.map = new HashMap<>();
            } else {
                this.map = map;
            }
        }
    }

    /**
     * Assigns each argument to the field of the same name with no checks or copies. The parameter
     * order differs from the field declaration order, so positional callers such as fromJson must
     * follow this list exactly.
     */
    public Trampoline(
            String mycdnUrl,
            String nonsslCdnUrl,
            String playerNonsslUrl,
            String playerSslUrl,
            String mycdnRelpath,
            String offerSkinPath,
            int viewingId,
            String token,
            List<String> urls,
            PageLoadJS pageLoadJS,
            int visitLength,
            String offerTitle,
            int maxPageLoadTimeSec,
            int rewardId,
            int rewardQuantity,
            String rewardText,
            String rewardTimestamp,
            String rewardToken,
            String playerApplicationOrigin,
            final float probabilityOfDurationUpdate,
            String trackingImpressingHtml) {
        this.mycdnUrl = mycdnUrl;
        this.nonsslCdnUrl = nonsslCdnUrl;
        this.playerNonsslUrl = playerNonsslUrl;
        this.playerSslUrl = playerSslUrl;
        this.mycdnRelpath = mycdnRelpath;
        this.offerSkinPath = offerSkinPath;
        this.viewingId = viewingId;
        this.token = token;
        this.urls = urls;
        this.pageLoadJS = pageLoadJS;
        this.visitLength = visitLength;
        this.offerTitle = offerTitle;
        this.maxPageLoadTimeSec = maxPageLoadTimeSec;
        this.rewardId = rewardId;
        this.rewardQuantity = rewardQuantity;
        this.rewardText = rewardText;
        this.rewardTimestamp = rewardTimestamp;
        this.rewardToken = rewardToken;
        this.playerApplicationOrigin = playerApplicationOrigin;
        this.probabilityOfDurationUpdate = probabilityOfDurationUpdate;
        this.trackingImpressingHtml = trackingImpressingHtml;
    }

    /**
     * Throws JSONException for malformed text or a bad element inside urls or page_load_js. Absent
     * integer keys come back as 0 from optInt, and an absent urls array leaves urls empty.
     */
    public static Trampoline fromJson(final String jsonString) throws JSONException {
        final JSONObject json = new JSONObject(jsonString);
        final String mycdnUrl = Utils.optString(json, FIELD_MYCDN_URL);
        final String nonsslCdnUrl = Utils.optString(json, FIELD_NONSSL_CDN_URL);
        final String playerNonsslUrl = Utils.optString(json, FIELD_PLAYER_NONSSL_URL);
        final String playerSslUrl = Utils.optString(json, FIELD_PLAYER_SSL_URL);
        final String mycdnRelpath = Utils.optString(json, FIELD_MYCDN_RELPATH);
        final String offerSkinPath = Utils.optString(json, FIELD_OFFER_SKIN_PATH);
        final int viewingId = json.optInt(FIELD_VIEWING_ID);
        final String token = Utils.optString(json, FIELD_TOKEN);
        final List<String> urls = new ArrayList<>();
        final JSONArray urlsJsonArray = json.optJSONArray(FIELD_URLS);
        if (urlsJsonArray != null) {
            for (int urlsIndex = 0; urlsIndex < urlsJsonArray.length(); urlsIndex++) {
                urls.add(urlsJsonArray.getString(urlsIndex));
            }
        }

        // page_load_js is read through the string helper and then parsed a second time by
        // PageLoadJS.fromJson, so the nested bundle is handled as JSON text inside the outer
        // document.
        final String pageLoadJsString = Utils.optString(json, FIELD_PAGE_LOAD_JS);
        final PageLoadJS pageLoadJS = PageLoadJS.fromJson(pageLoadJsString);
        final int visitLength = json.optInt(FIELD_VISIT_LENGTH);
        final String offerTitle = Utils.optString(json, FIELD_OFFER_TITLE);
        final int maxPageLoadTimeSec = json.optInt(FIELD_MAXIMUM_PAGE_LOAD_WAIT_TIME_IN_SECONDS);
        final int rewardId = json.optInt(FIELD_REWARD_ID);
        final int rewardQuantity = json.optInt(FIELD_REWARD_QUANTITY);
        final String rewardText = Utils.optString(json, FIELD_REWARD_TEXT);
        final String rewardTimestamp = Utils.optString(json, FIELD_REWARD_TIMESTAMP);
        final String rewardToken = Utils.optString(json, FIELD_REWARD_TOKEN);
        final String playerApplicationOrigin = Utils.optString(json, FIELD_PLAYER_APPLICATION_ORIGIN);
        // optDouble with fallback -1 returns -1 when the key is missing; the double is narrowed to
        // float, so 0.25 becomes 0.25f.
        final float probabilityOfDurationUpdate = (float) json.optDouble(FIELD_PROBABILITY_OF_DURATION_UPDATE, -1);
        final String trackingImpressingHtml = Utils.optString(json, FIELD_TRACKING_IMPRESSION_HTML);

        // Arguments must follow the constructor's parameter order; swapping two values of the same
        // type, such as rewardId and rewardQuantity, would compile but store them in the wrong
        // fields.
        return new Trampoline(
                mycdnUrl,
                nonsslCdnUrl,
                playerNonsslUrl,
                playerSslUrl,
                mycdnRelpath,
                offerSkinPath,
                viewingId,
                token,
                urls,
                pageLoadJS,
                visitLength,
                offerTitle,
                maxPageLoadTimeSec,
                rewardId,
                rewardQuantity,
                rewardText,
                rewardTimestamp,
                rewardToken,
                playerApplicationOrigin,
                probabilityOfDurationUpdate,
                trackingImpressingHtml);
    }
}
