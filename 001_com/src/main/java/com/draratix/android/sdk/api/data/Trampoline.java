/*
 * Holds the offer server's trampoline response, filled by Gson, which matches each JSON key in the
 * FIELD_ constants to the field carrying that @SerializedName. Setters let other code overwrite a
 * parsed value afterwards. Getters return fields as stored, handing out lists and the nested
 * PageLoadJS by reference rather than as copies. The getters for viewing id, token and
 * duration-update probability run Utils.assertRunningOnMainThread() before reading, while the
 * other getters do not, so moving a read from one group to the other changes where it may be
 * called from.
 */
package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

import java.util.List;
import java.util.Map;

/**
 * The Trampoline object includes the returned urls and configuration details from the DraraTix
 * offer server's "trampoline" response for an advertising offer interaction.
 */
public class Trampoline {
    /**
     * Gson matches these keys against the server JSON by exact string, so editing one silently
     * stops that key from being parsed, with no compile error.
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

    @SerializedName(FIELD_MYCDN_URL)
    private String mycdnUrl;
    @SerializedName(FIELD_NONSSL_CDN_URL)
    private String nonsslCdnUrl;
    @SerializedName(FIELD_PLAYER_NONSSL_URL)
    private String playerNonsslUrl;
    @SerializedName(FIELD_PLAYER_SSL_URL)
    private String playerSslUrl;
    @SerializedName(FIELD_MYCDN_RELPATH)
    private String mycdnRelpath;
    @SerializedName(FIELD_OFFER_SKIN_PATH)
    private String offerSkinPath;
    /**
     * Primitive fields such as this stay 0 when the key is absent from the JSON, so a sent 0
     * cannot be told apart from a missing key.
     */
    @SerializedName(FIELD_VIEWING_ID)
    private int viewingId;
    @SerializedName(FIELD_TOKEN)
    private String token;
    @SerializedName(FIELD_URLS)
    private List<String> urls;
    @SerializedName(FIELD_PAGE_LOAD_JS)
    private PageLoadJS pageLoadJS;
    @SerializedName(FIELD_VISIT_LENGTH)
    private int visitLength;
    @SerializedName(FIELD_OFFER_TITLE)
    private String offerTitle;
    @SerializedName(FIELD_MAXIMUM_PAGE_LOAD_WAIT_TIME_IN_SECONDS)
    private int maxPageLoadTimeSec;
    @SerializedName(FIELD_REWARD_ID)
    private int rewardId;
    @SerializedName(FIELD_REWARD_QUANTITY)
    private int rewardQuantity;
    @SerializedName(FIELD_REWARD_TEXT)
    private String rewardText;
    @SerializedName(FIELD_REWARD_TIMESTAMP)
    private String rewardTimestamp;
    @SerializedName(FIELD_REWARD_TOKEN)
    private String rewardToken;
    @SerializedName(FIELD_PLAYER_APPLICATION_ORIGIN)
    private String playerApplicationOrigin;
    /**
     * -1 marks a value that was not sent. Gson builds this class through its implicit no-argument
     * constructor, so this initializer runs and survives when the JSON lacks the key, while a sent
     * value such as 0.25 overwrites it.
     */
    @SerializedName(FIELD_PROBABILITY_OF_DURATION_UPDATE)
    private float probabilityOfDurationUpdate = -1;
    @SerializedName(FIELD_TRACKING_IMPRESSION_HTML)
    private String trackingImpressingHtml;

    public void setViewingId(int viewingId) {
        this.viewingId = viewingId;
    }

    public int getViewingId() {
        // The check runs before the read. getUrls, getPageLoadJS and the other plain getters skip
        // it.
        Utils.assertRunningOnMainThread();
        return viewingId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        Utils.assertRunningOnMainThread();
        return token;
    }

    public void setProbabilityOfDurationUpdate(float probabilityOfDurationUpdate) {
        this.probabilityOfDurationUpdate = probabilityOfDurationUpdate;
    }

    public float getProbabilityOfDurationUpdate() {
        Utils.assertRunningOnMainThread();
        return probabilityOfDurationUpdate;
    }

    public void setPageLoadJS(PageLoadJS pageLoadJS) {
        this.pageLoadJS = pageLoadJS;
    }

    public PageLoadJS getPageLoadJS() {
        return pageLoadJS;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it is seen by every later
     * reader of this Trampoline.
     */
    public List<String> getUrls() {
        return urls;
    }

    public void setMaxPageLoadTimeSec(int maxPageLoadTimeSec) {
        this.maxPageLoadTimeSec = maxPageLoadTimeSec;
    }

    public int getMaxPageLoadTimeSec() {
        return maxPageLoadTimeSec;
    }

    public void setVisitLength(int visitLength) {
        this.visitLength = visitLength;
    }

    public int getVisitLength() {
        return visitLength;
    }

    public void setTrackingImpressingHtml(String trackingImpressingHtml) {
        this.trackingImpressingHtml = trackingImpressingHtml;
    }

    public String getTrackingImpressingHtml() {
        return trackingImpressingHtml;
    }

    public String getRewardToken() {
        return rewardToken;
    }

    /**
     * The PageLoadJS is an object that holds JavaScript that is run on page
     * load events. This object is part of the Trampoline request.
     */
    public static class PageLoadJS {
        private static final String FIELD_JS = "js";
        private static final String FIELD_MAP = "map";

        @SerializedName(FIELD_JS)
        private List<String> js;
        /**
         * Gson reads the JSON object under "map" into Integer keys, so every key string must parse
         * as an integer or deserialization of the whole response fails.
         */
        @SerializedName(FIELD_MAP)
        private Map<Integer, Integer> map;

        public List<String> getJs() {
            return js;
        }

        public void setJs(List<String> js) {
            this.js = js;
        }

        public void setMap(Map<Integer, Integer> map) {
            this.map = map;
        }

        public Map<Integer, Integer> getMap() {
            return map;
        }
    }
}
