package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

import java.util.List;

/**
 * Returned data from fetching web traffic for an advertising offer interaction.
 */
public final class WebTrafficObject {
    @SerializedName("completion_url")
    private final String completionUrl;
    /**
     * The viewing id is a String here, though Trampoline uses an int.
     */
    @SerializedName("viewing_id")
    private final String viewingId;
    /**
     * This is in seconds, as are the other time values in this class.
     */
    @SerializedName("minimum_visit_time_in_seconds")
    private final int minimumVisitTimeInSeconds;
    @SerializedName("maximum_page_load_wait_time_in_seconds")
    private final int maximumPageLoadWaitTimeInSeconds;
    /**
     * Each entry pairs a URL with the JavaScript to run when it loads. The list is kept in server
     * order.
     */
    @SerializedName("urls")
    private final List<WebTrafficURL> urls;
    @SerializedName("reward_token")
    private final String rewardToken;
    @SerializedName("token")
    private final String token;

    /**
     * @param completionUrl                   The url to call if the user completes the entire offer.
     * @param viewingId                       The ID of the particular view of an offer.
     * @param minimumVisitTimeInSeconds       The user must stay on the main (http) url for at least this long.
     * @param maximumPageLoadWaitTimeInSeconds The max time to wait for a slow page to load.
     * @param urls                            An array of http urls to cycle through.
     * @param rewardToken                     The token used to check for a reward.
     * @param token                           The token for this offer view.
     */
    public WebTrafficObject(String completionUrl, String viewingId,
                            int minimumVisitTimeInSeconds, int maximumPageLoadWaitTimeInSeconds,
                            List<WebTrafficURL> urls, String rewardToken, String token) {
        this.completionUrl = completionUrl;
        this.viewingId = viewingId;
        this.minimumVisitTimeInSeconds = minimumVisitTimeInSeconds;
        this.maximumPageLoadWaitTimeInSeconds = maximumPageLoadWaitTimeInSeconds;
        this.urls = urls;
        this.rewardToken = rewardToken;
        this.token = token;
    }

    /**
     * @return An array of http urls to cycle through.
     */
    public final List<WebTrafficURL> getUrls() {
        return urls;
    }

    /**
     * @return The user must stay on the main (http) url for at least this long.
     */
    public final int getMinimumVisitTimeInSeconds() {
        // These getters assert the main thread, but getUrls does not. Calling one from a
        // background thread fails.
        Utils.assertRunningOnMainThread();
        return minimumVisitTimeInSeconds;
    }

    /**
     * @return The url to call if the user completes the entire offer.
     */
    public final String getCompletionUrl() {
        Utils.assertRunningOnMainThread();
        return completionUrl;
    }

    /**
     * @return The max time to wait for a slow page to load.
     */
    public final int getMaximumPageLoadWaitTimeInSeconds() {
        Utils.assertRunningOnMainThread();
        return maximumPageLoadWaitTimeInSeconds;
    }

    /**
     * @return The ID of the particular view of an offer.
     */
    public final String getViewingId() {
        Utils.assertRunningOnMainThread();
        return viewingId;
    }

    /**
     * @return The token used to check for a reward.
     */
    public final String getRewardToken() {
        Utils.assertRunningOnMainThread();
        return rewardToken;
    }

    /**
     * @return The token for this offer view.
     */
    public final String getToken() {
        Utils.assertRunningOnMainThread();
        return token;
    }

    public static final class WebTrafficURL {
        @SerializedName("url")
        private final String url;
        /**
         * A missing on_page_load_js key gives null, not an empty list.
         */
        @SerializedName("on_page_load_js")
        private final List<String> onPageLoadJS;

        /**
         * @param url          The http url to visit.
         * @param onPageLoadJS The arraylist of Javascript to run on page load.
         */
        public WebTrafficURL(String url, List<String> onPageLoadJS) {
            this.url = url;
            this.onPageLoadJS = onPageLoadJS;
        }

        /**
         * @return The http url to visit.
         */
        public final String getUrl() {
            return url;
        }

        /**
         * @return The Javascript to run on page load.
         */
        public final List<String> getOnPageLoadJS() {
            return onPageLoadJS;
        }
    }
}
