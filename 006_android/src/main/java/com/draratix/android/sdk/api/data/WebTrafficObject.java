/*
 * Turns a JSON text into a value with final fields that describes a web-traffic offer: a
 * completion URL, ids and tokens, two time limits in seconds, and a list of pages to visit. The
 * outer fromJson reads the scalar keys. It then hands each element of the urls array, read as a
 * string, to WebTrafficURL.fromJson, which parses that text again as its own JSON object. Null
 * input at either level yields null rather than an exception, while malformed JSON throws
 * JSONException.
 */
package com.draratix.android.sdk.api.data;

import com.draratix.android.sdk.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebTrafficObject {

    /**
     * One page of the offer: its address and the scripts listed for it, kept in array order.
     */
    public static final class WebTrafficURL {
        public final String url;
        public final List<String> onPageLoadJS;

        public WebTrafficURL(String url, List<String> onPageLoadJS) {
            this.url = url;
            this.onPageLoadJS = onPageLoadJS;
        }

        public static WebTrafficURL fromJson(String jsonString) throws JSONException {
            if (jsonString == null) {
                return null;
            }
            JSONObject json = new JSONObject(jsonString);
            String url = Utils.optString(json, "url");
            List<String> onPageLoadJS = new ArrayList<>();
            // A missing or non-array on_page_load_js leaves the list empty rather than null, so
            // callers can iterate over it without a check.
            JSONArray jsJsonArray = json.optJSONArray("on_page_load_js");
            if (jsJsonArray != null) {
                for (int i = 0; i < jsJsonArray.length(); i++) {
                    onPageLoadJS.add(jsJsonArray.getString(i));
                }
            }
            return new WebTrafficURL(url, onPageLoadJS);
        }
    }

    public final String completionUrl;
    public final String viewingId;
    public final int minimumVisitTimeInSeconds;
    public final int maximumPageLoadWaitTimeInSeconds;
    public final List<WebTrafficURL> urls;
    public final String rewardToken;
    public final String token;

    public WebTrafficObject(String completionUrl, String viewingId, int minimumVisitTimeInSeconds, int maximumPageLoadWaitTimeInSeconds, List<WebTrafficURL> urls, String rewardToken, String token) {
        this.completionUrl = completionUrl;
        this.viewingId = viewingId;
        this.minimumVisitTimeInSeconds = minimumVisitTimeInSeconds;
        this.maximumPageLoadWaitTimeInSeconds = maximumPageLoadWaitTimeInSeconds;
        this.urls = urls;
        this.rewardToken = rewardToken;
        this.token = token;
    }

    /**
     * The argument is the JSON text itself, not an id. Absent keys leave both ints at 0 through
     * optInt and leave the urls list empty.
     */
    public static WebTrafficObject fromJson(String offerId) throws JSONException {
        if (offerId == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(offerId);
        String completionUrl = Utils.optString(jsonObject, FIELD_COMPLETION_URL);
        String viewingId = Utils.optString(jsonObject, FIELD_VIEWING_ID);
        int minimumVisitTimeInSeconds = jsonObject.optInt(FIELD_MINIMUM_VISIT_TIME_IN_SECONDS);
        int maximumPageLoadWaitTimeInSeconds = jsonObject.optInt(FIELD_MAXIMUM_VISIT_TIME_IN_SECONDS);
        List<WebTrafficURL> urls = new ArrayList<>();
        JSONArray urlsArray = jsonObject.optJSONArray(FIELD_URLS);
        if (urlsArray != null) {
            for (int i = 0; i < urlsArray.length(); i++) {
                // Each element is taken as text and parsed again. An element whose text is not a
                // JSON object makes the whole parse throw JSONException.
                urls.add(WebTrafficURL.fromJson(urlsArray.getString(i)));
            }
        }
        String rewardToken = Utils.optString(jsonObject, FIELD_REWARD_TOKEN);
        String token = Utils.optString(jsonObject, FIELD_TOKEN);
        return new WebTrafficObject(completionUrl, viewingId, minimumVisitTimeInSeconds, maximumPageLoadWaitTimeInSeconds, urls, rewardToken, token);
    }

    private static final String FIELD_COMPLETION_URL = "completion_url";
    private static final String FIELD_VIEWING_ID = "viewing_id";
    private static final String FIELD_MINIMUM_VISIT_TIME_IN_SECONDS = "minimum_visit_time_in_seconds";
    /**
     * This constant is bound to the page-load wait key, so maximumPageLoadWaitTimeInSeconds is
     * read from maximum_page_load_wait_time_in_seconds.
     */
    private static final String FIELD_MAXIMUM_VISIT_TIME_IN_SECONDS = "maximum_page_load_wait_time_in_seconds";
    private static final String FIELD_URLS = "urls";
    private static final String FIELD_REWARD_TOKEN = "reward_token";
    private static final String FIELD_TOKEN = "token";
}
