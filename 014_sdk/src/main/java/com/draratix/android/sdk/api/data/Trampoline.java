/*
 * Parses one JSON object into a Trampoline whose public final fields carry offer, player, reward
 * and tracking values, each read by the key in the matching FIELD_ constant. fromJson builds a
 * JSONObject once and reads each key with a fallback when it is absent. It collects the urls array
 * into a list. It takes the page_load_js value as a string and hands it to PageLoadJS.fromJson,
 * which parses that string as a second JSON document of script strings and an integer-to-integer
 * map. All values then flow into the constructor, which stores each argument as given.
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
 * Instances come either from fromJson or from the public constructor; every field is public and
 * final, so values are fixed once construction finishes, though the list and map contents can
 * still be changed through their references.
 */
public class Trampoline {
    /**
     * Each FIELD_ constant is the exact, case-sensitive JSON key that fromJson reads for the field
     * of matching name; changing a constant changes which key is read.
     */
    private static final String FIELD_MYCDN_URL = "mycdn_url";
    private static final String FIELD_NONSSL_CDN_URL = "nonssl_cdn_url";
    private static final String FIELD_PLAYER_NONSSL_URL = "player_nonssl_url";
    private static final String FIELD_PLAYER_SSL_URL = "player_ssl_url";
    private static final String FIELD_MYCDN_RELPATH = "mycdn_relpath";
    private static final String FIELD_OFFER_SKIN_PATH = "offer_skin_path";
    private static final String FIELD_VIEWING_ID = "viewing_id";
    private static final String FIELD_TOKEN = "token";
    private static final String FIELD_URLS = "urls";
    private static final String FIELD_PAGE_LOAD_JS = "page_load_js";
    private static final String FIELD_VISIT_LENGTH = "visit_length";
    private static final String FIELD_OFFER_TITLE = "offer_title";
    private static final String FIELD_MAXIMUM_PAGE_LOAD_WAIT_TIME_IN_SECONDS = "maximum_page_load_wait_time_in_seconds";
    private static final String FIELD_REWARD_ID = "reward_id";
    private static final String FIELD_REWARD_QUANTITY = "reward_quantity";
    private static final String FIELD_REWARD_TEXT = "reward_text";
    private static final String FIELD_REWARD_TIMESTAMP = "reward_timestamp";
    private static final String FIELD_REWARD_TOKEN = "reward_token";
    private static final String FIELD_PLAYER_APPLICATION_ORIGIN = "player_application_origin";
    private static final String FIELD_PROBABILITY_OF_DURATION_UPDATE = "probability_of_duration_update";
    private static final String FIELD_TRACKING_IMPRESSION_HTML = "tracking_impression_html";
    public final String mycdnUrl;
    public final String nonsslCdnUrl;
    public final String playerNonsslUrl;
    public final String playerSslUrl;
    public final String mycdnRelpath;
    public final String offerSkinPath;
    public final String viewingId;
    public final String token;
    /**
     * Keeps the order of the urls array; when built by fromJson it is an empty list, not null, if
     * that key is missing.
     */
    public final List<String> urls;
    public final PageLoadJS pageLoadJS;
    public final int visitLength;
    public final String offerTitle;
    /**
     * Read from maximum_page_load_wait_time_in_seconds; it is 0 when that key is missing or not
     * numeric, because optInt falls back to 0.
     */
    public final int maxPageLoadTimeSec;
    public final int rewardId;
    public final int rewardQuantity;
    public final String rewardText;
    public final String rewardTimestamp;
    public final String rewardToken;
    public final String playerApplicationOrigin;
    /**
     * fromJson sets this to -1 rather than 0 when probability_of_duration_update is missing or not
     * numeric, which keeps it apart from an explicit 0.
     */
    public final float probabilityOfDurationUpdate;
    public final String trackingImpressingHtml;

    /**
     * Script strings plus an integer map, parsed from the nested page_load_js document; after
     * construction both collections are non-null.
     */
    public static class PageLoadJS {
        private static final String FIELD_JS = "js";
        private static final String FIELD_MAP = "map";
        public final List<String> js;
        /**
         * Keys and values come from the map object, with each string key converted to Integer.
         */
        public final Map<Integer, Integer> map;

        /**
         * Returns null for a null input, so a Trampoline without a page_load_js string gets a null
         * pageLoadJS rather than an empty one.
         */
        public static PageLoadJS fromJson(String json) throws JSONException {
            if (json == null) {
                return null;
            }

            JSONObject jsonObj = new JSONObject(json);
            List<String> js = new ArrayList<>();
            JSONArray jsonArray;
            // A missing or non-array js key leaves the list empty instead of failing.
            if ((jsonArray = jsonObj.optJSONArray(FIELD_JS)) != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    js.add(jsonArray.getString(i));
                }
            }

            JSONObject jsonMap = jsonObj.optJSONObject(FIELD_MAP);
            Map<Integer, Integer> map = new HashMap<>();
            if (jsonMap != null) {
                Iterator<String> iterate = jsonMap.keys();
                while(iterate.hasNext()){
                    String key = iterate.next();
                    // getInt throws JSONException when a value cannot be read as an int, which
                    // aborts the whole parse.
                    Integer value = jsonMap.getInt(key);
                    // JSON object keys are always strings, so each key is converted back with
                    // Integer.valueOf; {"5": 10} becomes 5 -> 10. A non-numeric key such as "a"
                    // throws NumberFormatException, which is not the declared JSONException.
                    map.put(Integer.valueOf(key), value);
                }
            }
            return new PageLoadJS(js, map);
        }

        /**
         * Replaces a null list or map with an empty one so callers can iterate js and map without
         * null checks; non-null arguments are kept by reference, not copied.
         */
        public PageLoadJS (List<String> js, Map<Integer, Integer> map) {
            if (js == null) {
                this.js = new ArrayList<>();
            }
            else {
                this.js = js;
            }
            if (map == null) {
                this.map = new HashMap<>();
            }
            else {
                this.map = map;
            }
        }
    }

    /**
     * The input must be a JSON object, or the JSONObject constructor throws JSONException. Missing
     * int keys fall back to 0 through optInt, so only malformed text, a bad urls element or a bad
     * page_load_js document makes the parse fail.
     */
    public static Trampoline fromJson(String json) throws JSONException {
        JSONObject jsonObj = new JSONObject(json);

        String mycdnUrl = Utils.optString(jsonObj, FIELD_MYCDN_URL);
        String nonsslCdnUrl = Utils.optString(jsonObj, FIELD_NONSSL_CDN_URL);
        String playerNonsslUrl = Utils.optString(jsonObj, FIELD_PLAYER_NONSSL_URL);
        String playerSslUrl = Utils.optString(jsonObj, FIELD_PLAYER_SSL_URL);
        String mycdnRelpath = Utils.optString(jsonObj, FIELD_MYCDN_RELPATH);
        String offerSkinPath = Utils.optString(jsonObj, FIELD_OFFER_SKIN_PATH);
        // Read with JSONObject.optString directly rather than through Utils.optString like its
        // neighbours; JSONObject.optString yields an empty string when the key is absent.
        String viewingId = jsonObj.optString(FIELD_VIEWING_ID);
        String token = Utils.optString(jsonObj, FIELD_TOKEN);

        List<String> list = new ArrayList<>();
        JSONArray jsonArr;
        // A missing urls key gives an empty list; each element is read with getString, so an
        // element that cannot be read as a string throws JSONException and aborts the parse.
        if ((jsonArr = jsonObj.optJSONArray(FIELD_URLS)) != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                list.add(jsonArr.getString(i));
            }
        }

        // The page_load_js value is taken as a string and parsed again as its own JSON document;
        // if Utils.optString yields null, PageLoadJS.fromJson returns null and the field stays
        // null.
        PageLoadJS pageLoadJSObj = PageLoadJS.fromJson(Utils.optString(jsonObj, FIELD_PAGE_LOAD_JS));
        int visitLength = jsonObj.optInt(FIELD_VISIT_LENGTH);

        String offerTitle = Utils.optString(jsonObj, FIELD_OFFER_TITLE);
        int maxPageLoadTimeSec = jsonObj.optInt(FIELD_MAXIMUM_PAGE_LOAD_WAIT_TIME_IN_SECONDS);

        int rewardId = jsonObj.optInt(FIELD_REWARD_ID);
        int rewardQuantity = jsonObj.optInt(FIELD_REWARD_QUANTITY);

        String rewardText = Utils.optString(jsonObj, FIELD_REWARD_TEXT);
        String rewardTimestamp = Utils.optString(jsonObj, FIELD_REWARD_TIMESTAMP);
        String rewardToken = Utils.optString(jsonObj, FIELD_REWARD_TOKEN);
        String playerApplicationOrigin = Utils.optString(jsonObj, FIELD_PLAYER_APPLICATION_ORIGIN);
        float probabilityOfDurationUpdate = (float) jsonObj.optDouble(FIELD_PROBABILITY_OF_DURATION_UPDATE, -1);
        String trackingImpressingHtml = Utils.optString(jsonObj, FIELD_TRACKING_IMPRESSION_HTML);

        // Arguments must follow the constructor's parameter order exactly; many neighbours share a
        // type (String or int), so a swap still compiles.
        return new Trampoline(mycdnUrl, nonsslCdnUrl, playerNonsslUrl, playerSslUrl,
                mycdnRelpath, offerSkinPath,
                viewingId,
                token,
                list,
                pageLoadJSObj,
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

    /**
     * Stores each argument as given, with no validation or defaulting; urls and pageLoadJS are
     * kept by reference.
     */
    public Trampoline(String mycdnUrl,
                      String nonsslCdnUrl,
                      String playerNonsslUrl,
                      String playerSslUrl,
                      String mycdnRelpath,
                      String offerSkinPath,
                      String viewingId,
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
                      float probabilityOfDurationUpdate,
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
}
