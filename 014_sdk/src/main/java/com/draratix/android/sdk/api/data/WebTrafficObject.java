package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  This class represents a responses for a web traffic request which is received on init. We expect all fields to be optional.
 */
public final class WebTrafficObject {

    private static final String FIELD_COMPLETION_URL = "completion_url";

    private static final String FIELD_VIEWING_ID = "viewing_id";

    private static final String FIELD_MINIMUM_VISIT_TIME_IN_SECONDS = "minimum_visit_time_in_seconds";

    private static final String FIELD_MAXIMUM_VISIT_TIME_IN_SECONDS = "maximum_page_load_wait_time_in_seconds";

    private static final String FIELD_URLS = "urls";

    private static final String FIELD_REWARD_TOKEN = "reward_token";

    private static final String FIELD_TOKEN = "token";

    /**
     * The final url that we need to call on conversion
     */
    public final String completionUrl;

    /**
     * The unique identifier for this web session
     */
    public final String viewingId;

    /**
     * The time in seconds before a conversion
     */
    public final int minimumVisitTimeInSeconds;

    /**
     * The amount of time in seconds to wait for a page load before giving up
     */
    public final int maximumPageLoadWaitTimeInSeconds;

    /**
     * A list of urls to visit and any javascript to execute
     */
    public final List<WebTrafficURL> urls;

    /**
      * The token to send for verification when the completionURL gets called
      */
    public final String rewardToken;

    /**
      * The token to send for verification for most api calls
      */
    public final String token;

    /**
     * Factory method to create a WebTrafficObject from a JSON String
     *
     * @param jsonString The string to convert to a WebTrafficObject
     * @return The WebTrafficObject
     * @throws JSONException
     */
    public static WebTrafficObject fromJson(String jsonString) throws JSONException {
        // A null input yields a null object rather than an exception, so callers must check the
        // result before reading fields.
        if (jsonString == null) {
            return null;
        }
        // Malformed JSON throws JSONException here; every key read below is optional and falls
        // back to a default when absent.
        JSONObject json = new JSONObject(jsonString);

        String completionUrl = Utils.optString(json, FIELD_COMPLETION_URL);
        String viewingId = Utils.optString(json, FIELD_VIEWING_ID);
        // optInt returns 0 when the key is missing or not numeric, so a zero minimum visit time
        // also stands for "not sent".
        int minimumVisitTimeInSecond = json.optInt(FIELD_MINIMUM_VISIT_TIME_IN_SECONDS);
        // The key read here is "maximum_page_load_wait_time_in_seconds", even though the
        // constant's name says visit time.
        int maximumPageLoadWaitTimeInSeconds = json.optInt(FIELD_MAXIMUM_VISIT_TIME_IN_SECONDS);

        // The list is always non-null; an absent or non-array "urls" key leaves it empty.
        List<WebTrafficURL> urls = new ArrayList<>();
        JSONArray urlsJsonArray = json.optJSONArray(FIELD_URLS);
        if (urlsJsonArray != null) {
            for (int i = 0; i < urlsJsonArray.length(); i++) {
                // Each element is read as a string and parsed again as its own JSON object, so an
                // entry that is not a valid object string makes the whole parse throw.
                urls.add(WebTrafficURL.fromJson(urlsJsonArray.getString(i)));
            }
        }

        String rewardToken = Utils.optString(json, FIELD_REWARD_TOKEN);
        String token = Utils.optString(json, FIELD_TOKEN);

        // The urls list is handed over as built, not wrapped, so the object shares it with any
        // caller that later mutates it.
        return new WebTrafficObject(completionUrl, viewingId, minimumVisitTimeInSecond,
                maximumPageLoadWaitTimeInSeconds, urls, rewardToken, token);
    }

    /**
     * Constructor for WebTrafficObject
     *
     * @param completionUrl                  The url to call on conversion
     * @param viewingId                      The viewing id for this unique web session
     * @param minimumVisitTimeInSeconds      The time in seconds before a conversion
     * @param maximumPageLoadWaitTimeSeconds The amount of time in seconds to wait for a page load before giving up
     * @param urls                           A list of urls to visit and any javascript to execute
     * @param rewardToken                    The token to send for verification when the completionURL gets called
     * @param token                          The token to send for verification for most api calls
     */
    public WebTrafficObject(String completionUrl, String viewingId, int minimumVisitTimeInSeconds, int maximumPageLoadWaitTimeSeconds,
                            List<WebTrafficURL> urls, String rewardToken, String token) {
        this.completionUrl = completionUrl;
        this.viewingId = viewingId;
        this.minimumVisitTimeInSeconds = minimumVisitTimeInSeconds;
        this.maximumPageLoadWaitTimeInSeconds = maximumPageLoadWaitTimeSeconds;
        this.urls = urls;
        this.rewardToken = rewardToken;
        this.token = token;
    }

    /**
     * This class represents a url to visit in a WebTrafficObject request. We expect all fields to be optional.
     */
    public static final class WebTrafficURL {
        private static final String FIELD_URL = "url";

        private static final String FIELD_ON_PAGE_LOAD_JS = "on_page_load_js";

        /**
         * The url to visit
         */
        public final String url;

        /**
         * The optional on page load javascript to execute
         */
        public final List<String> onPageLoadJS;

        /**
         * Factory method to create a WebTrafficURL from a JSON String
         *
         * @param jsonString The string to convert to a WebTrafficUrl
         * @return The WebTrafficUrl
         * @throws JSONException
         */
        public static WebTrafficURL fromJson(String jsonString) throws JSONException {
            // A null string gives a null entry; the parent's loop never passes null here, because
            // getString throws for a JSON null element instead.
            if (jsonString == null) {
                return null;
            }

            JSONObject json = new JSONObject(jsonString);
            String url = Utils.optString(json, FIELD_URL);

            // Always non-null; empty when "on_page_load_js" is missing or not an array, and kept
            // in array order.
            List<String> onPageLoadJS = new ArrayList<>();
            JSONArray onPageLoadJSJsonArray = json.optJSONArray(FIELD_ON_PAGE_LOAD_JS);
            if (onPageLoadJSJsonArray != null) {
                for (int i = 0; i < onPageLoadJSJsonArray.length(); i++) {
                    // getString converts non-string elements such as numbers to text rather than
                    // skipping them.
                    onPageLoadJS.add(onPageLoadJSJsonArray.getString(i));
                }
            }

            return new WebTrafficURL(url, onPageLoadJS);
        }

        /**
         * Constructor for WebTrafficURL
         *
         * @param url         The url to visit
         * @param onPageLoadJS The optional on page load javascript to execute
         */
        public WebTrafficURL(String url, List<String> onPageLoadJS) {
            this.url = url;
            this.onPageLoadJS = onPageLoadJS;
        }
    }
}
