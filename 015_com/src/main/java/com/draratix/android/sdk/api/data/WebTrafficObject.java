/*
 * Holds one web traffic task parsed from JSON: a viewing id, two tokens, an optional completion
 * URL, two timing limits in seconds, and a list of URLs, each with script strings for page load.
 * WebTrafficObject.fromJson reads the top-level fields and hands each element of the urls array to
 * WebTrafficURL.fromJson. The fields are final, but both lists are stored as given, so their
 * contents can still change.
 */
package com.draratix.android.sdk.api.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.draratix.android.sdk.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data object to hold web traffic information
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
     * Deserialize a {@link WebTrafficObject} from a json string.
     * @param json a valid json string
     * @return WebTrafficObject or null if passed json is null
     * @throws JSONException JSONException
     */
    @Nullable
    public static WebTrafficObject fromJson(@Nullable String json) throws JSONException {
        if (json == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(json);

        String completionUrl = Utils.optString(jsonObject, FIELD_COMPLETION_URL);
        String viewingId = Utils.optString(jsonObject, FIELD_VIEWING_ID);
        // optInt returns 0 for an absent or non-numeric key, so a missing timing value reads as 0
        // seconds instead of failing the parse.
        int minVisitTime = jsonObject.optInt(FIELD_MINIMUM_VISIT_TIME_IN_SECONDS);
        int maxVisitTime = jsonObject.optInt(FIELD_MAXIMUM_VISIT_TIME_IN_SECONDS);

        List<WebTrafficURL> urlList = new ArrayList<>();
        // Without a urls array the result carries an empty list. Each element that is present is
        // taken as a string and parsed again by WebTrafficURL.fromJson, so a malformed entry
        // throws JSONException.
        JSONArray jsonArray = jsonObject.optJSONArray(FIELD_URLS);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                WebTrafficURL webTrafficURL = WebTrafficURL.fromJson(
                        jsonArray.getString(i));
                urlList.add(webTrafficURL);
            }
        }

        String rewardToken = Utils.optString(jsonObject, FIELD_REWARD_TOKEN);
        String token = Utils.optString(jsonObject, FIELD_TOKEN);

        return new WebTrafficObject(
                completionUrl, viewingId,
                minVisitTime, maxVisitTime,
                urlList,
                rewardToken, token);
    }

    @Nullable
    public final String completionUrl;
    @NonNull
    public final String viewingId;
    public final int minimumVisitTimeInSeconds;
    public final int maximumPageLoadWaitTimeInSeconds;
    @NonNull
    public final List<WebTrafficURL> urls;
    @NonNull
    public final String rewardToken;
    @NonNull
    public final String token;

    /**
     * Stores the urls list reference as passed, without copying, so later changes to the caller's
     * list show up in this object.
     */
    public WebTrafficObject(@Nullable String completionUrl, @NonNull String viewingId,
                            int minimumVisitTimeInSeconds, int maximumPageLoadWaitTimeInSeconds,
                            @NonNull List<WebTrafficURL> urls, @NonNull String rewardToken,
                            @NonNull String token) {
        this.completionUrl = completionUrl;
        this.viewingId = viewingId;
        this.minimumVisitTimeInSeconds = minimumVisitTimeInSeconds;
        this.maximumPageLoadWaitTimeInSeconds = maximumPageLoadWaitTimeInSeconds;
        this.urls = urls;
        this.rewardToken = rewardToken;
        this.token = token;
    }

    /**
     * One entry of the urls array: a URL plus the strings listed under on_page_load_js, in array
     * order.
     */
    public static final class WebTrafficURL {

        private static final String FIELD_URL = "url";
        private static final String FIELD_ON_PAGE_LOAD_JS = "on_page_load_js";

        /**
         * Deserialize a {@link WebTrafficURL} from a json string.
         * @param json a valid json string
         * @return WebTrafficURL or null if passed json is null
         * @throws JSONException JSONException
         */
        @Nullable
        public static WebTrafficURL fromJson(@Nullable String json) throws JSONException {
            if (json == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(json);
            String url = Utils.optString(jsonObject, FIELD_URL);

            List<String> onPageLoadJSList = new ArrayList<>();
            // A missing on_page_load_js key gives an empty list rather than null, which keeps the
            // @NonNull field valid.
            JSONArray jsonArray = jsonObject.optJSONArray(FIELD_ON_PAGE_LOAD_JS);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    onPageLoadJSList.add(jsonArray.getString(i));
                }
            }

            return new WebTrafficURL(url, onPageLoadJSList);
        }

        @Nullable
        public final String url;
        @NonNull
        public final List<String> onPageLoadJS;

        public WebTrafficURL(@Nullable String url, @NonNull List<String> onPageLoadJS) {
            this.url = url;
            this.onPageLoadJS = onPageLoadJS;
        }
    }
}
