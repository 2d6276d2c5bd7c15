package com.draratix.android.sdk.api.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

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
 * Offer launch data parsed from server JSON; most string fields are null when absent, and numeric
 * fields default to 0.
 */
public class Trampoline {
  /**
   * JavaScript to run on page load plus an integer-to-integer map read from the same object.
   */
  public static class PageLoadJS {

    private static final String FIELD_JS = "js";

    private static final String FIELD_MAP = "map";

    @NonNull
    public final List<String> js;

    @NonNull
    public final Map<Integer, Integer> map;

    @Nullable
    public static PageLoadJS fromJson(@Nullable String json) throws JSONException {
      // A missing page_load_js field reaches here as null, and this returns null instead of an
      // empty PageLoadJS.
      if(json == null) {
        return null;
      }
      JSONObject pageLoadJSJsonObject = new JSONObject(json);
      List<String> jsList = new ArrayList<>();
      JSONArray jsonArray = pageLoadJSJsonObject.optJSONArray(FIELD_JS);
      if (jsonArray != null) {
        for (int j = 0; j < jsonArray.length(); j++) {
          jsList.add(jsonArray.getString(j));
        }
      }

      JSONObject mapJsonObject = pageLoadJSJsonObject.optJSONObject(FIELD_MAP);
      Map<Integer, Integer> mapOfMap = new HashMap<>();
      if (mapJsonObject != null) {
        for(Iterator iterator = mapJsonObject.keys(); iterator.hasNext();) {
          // JSON object keys are strings, so each must parse as an integer; "2" becomes 2, while a
          // key like "a" throws NumberFormatException.
          String key = (String) iterator.next();
          Integer value = mapJsonObject.getInt(key);
          mapOfMap.put(Integer.valueOf(key), value);
        }
      }
      return new PageLoadJS(jsList, mapOfMap);
    }

    /**
     * Null arguments are replaced by empty collections so js and map are never null.
     */
    public PageLoadJS(@Nullable List<String> jsList, @Nullable Map<Integer, Integer> map) {
      if (jsList == null) {
        this.js = new ArrayList<>();
      } else {
        this.js = jsList;
      }
      if (map == null) {
        this.map = new HashMap<>();
      } else {
        this.map = map;
      }
    }
  }

  /**
   * Field name of the CDN url.
   */
  private static final String FIELD_MYCDN_URL = "mycdn_url";

  /**
   * Field name of the non ssl CDN url.
   */
  private static final String FIELD_NONSSL_CDN_URL = "nonssl_cdn_url";

  /**
   * Field name of the non ssl player url.
   */
  private static final String FIELD_PLAYER_NONSSL_URL = "player_nonssl_url";

  /**
   * Field name of the ssl player url.
   */
  private static final String FIELD_PLAYER_SSL_URL = "player_ssl_url";

  /**
   * Field name of the CDN relpath.
   */
  private static final String FIELD_MYCDN_RELPATH = "mycdn_relpath";

  /**
   * Field name of the offer skin path.
   */
  private static final String FIELD_OFFER_SKIN_PATH = "offer_skin_path";

  /**
   * Field name of the viewing id for the current offer.
   */
  private static final String FIELD_VIEWING_ID = "viewing_id";

  /**
   * Field name of the token.
   */
  private static final String FIELD_TOKEN = "token";

  /**
   * Field name of the list of urls.
   */
  private static final String FIELD_URLS = "urls";

  /**
   * Field name where the {@link com.draratix.android.sdk.api.data.Trampoline.PageLoadJS} object is stored.
   */
  private static final String FIELD_PAGE_LOAD_JS = "page_load_js";

  /**
   * Field name of the visit length.
   */
  private static final String FIELD_VISIT_LENGTH = "visit_length";

  /**
   * Field name of the offer title.
   */
  private static final String FIELD_OFFER_TITLE = "offer_title";

  /**
   * Field name of the maximum page load wait time in seconds.
   */
  private static final String FIELD_MAXIMUM_PAGE_LOAD_WAIT_TIME_IN_SECONDS =
      "maximum_page_load_wait_time_in_seconds";

  /**
   * Field name of the reward id.
   */
  private static final String FIELD_REWARD_ID = "reward_id";

  /**
   * Field name of the reward quantity.
   */
  private static final String FIELD_REWARD_QUANTITY = "reward_quantity";

  /**
   * Field name of the reward text.
   */
  private static final String FIELD_REWARD_TEXT = "reward_text";

  /**
   * Field name of the reward timestamp.
   */
  private static final String FIELD_REWARD_TIMESTAMP = "reward_timestamp";

  /**
   * Field name of the reward token.
   */
  private static final String FIELD_REWARD_TOKEN = "reward_token";

  /**
   * Field name of the player application origin url.
   */
  private static final String FIELD_PLAYER_APPLICATION_ORIGIN = "player_application_origin";

  /**
   * Field name of the probability for when player updates the duration.
   */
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
   * Urls.
   */
  public final List<String> urls;

  /**
   * JS to run on page load.
   */
  public final PageLoadJS pageLoadJS;

  /**
   * Length of the visit.
   */
  public final int visitLength;

  /**
   * Title of offer.
   */
  public final String offerTitle;

  /**
   * Maximum wait time for the page load in seconds.
   */
  public final int maxPageLoadTimeSec;

  /**
   * Reward id for the player.
   */
  public final int rewardId;

  /**
   * Reward quantity for the player.
   */
  public final int rewardQuantity;

  /**
   * Reward text for the player.
   */
  public final String rewardText;

  /**
   * Reward timestamp for the player.
   */
  public final String rewardTimestamp;

  /**
   * Reward token for the player.
   */
  public final String rewardToken;

  /**
   * Player application origin.
   */
  public final String playerApplicationOrigin;

  /**
   * Probability when the player should update the duration.
   */
  public final float probabilityOfDurationUpdate;

  public final String trackingImpressingHtml;

  public static Trampoline fromJson(String json) throws JSONException {
    JSONObject jsonObject = new JSONObject(json);
    String mycdnUrl = Utils.optString(jsonObject, FIELD_MYCDN_URL);
    String nonsslCdnUrl = Utils.optString(jsonObject, FIELD_NONSSL_CDN_URL);
    String playerNonsslUrl = Utils.optString(jsonObject, FIELD_PLAYER_NONSSL_URL);
    String playerSslUrl = Utils.optString(jsonObject, FIELD_PLAYER_SSL_URL);
    String mycdnRelpath = Utils.optString(jsonObject, FIELD_MYCDN_RELPATH);
    String offerSkinPath = Utils.optString(jsonObject, FIELD_OFFER_SKIN_PATH);
    // Uses the plain optString here, unlike the neighbouring Utils calls, so its missing-key
    // result follows the org.json default.
    String viewingId = jsonObject.optString(FIELD_VIEWING_ID);
    String token = Utils.optString(jsonObject, FIELD_TOKEN);

    List<String> urls = new ArrayList<>();
    JSONArray jsonArray = jsonObject.optJSONArray(FIELD_URLS);
    if (jsonArray != null) {
      for (int i = 0; i < jsonArray.length(); i++) {
        urls.add(jsonArray.getString(i));
      }
    }

    // The nested object is passed in string form and parsed again; absence gives a null
    // pageLoadJS.
    PageLoadJS pageLoadJS = PageLoadJS.fromJson(Utils.optString(jsonObject, FIELD_PAGE_LOAD_JS));
    int visitLength = jsonObject.optInt(FIELD_VISIT_LENGTH);
    String offerTitle = Utils.optString(jsonObject, FIELD_OFFER_TITLE);
    int maxPageLoadTimeSec = jsonObject.optInt(FIELD_MAXIMUM_PAGE_LOAD_WAIT_TIME_IN_SECONDS);
    int rewardId = jsonObject.optInt(FIELD_REWARD_ID);
    int rewardQuantity = jsonObject.optInt(FIELD_REWARD_QUANTITY);
    String rewardText = Utils.optString(jsonObject, FIELD_REWARD_TEXT);
    String rewardTimestamp = Utils.optString(jsonObject, FIELD_REWARD_TIMESTAMP);
    String rewardToken = Utils.optString(jsonObject, FIELD_REWARD_TOKEN);
    String playerApplicationOrigin = Utils.optString(jsonObject, FIELD_PLAYER_APPLICATION_ORIGIN);
    // Defaults to -1 when absent or not numeric, which lies outside a normal 0 to 1 probability
    // range, so callers can tell it was not sent.
    float probabilityOfDurationUpdate = (float) jsonObject.optDouble(FIELD_PROBABILITY_OF_DURATION_UPDATE, -1D);
    String trackingImpressingHtml = Utils.optString(jsonObject, FIELD_TRACKING_IMPRESSION_HTML);
    return new Trampoline(mycdnUrl, nonsslCdnUrl, playerNonsslUrl, playerSslUrl, mycdnRelpath, offerSkinPath,
        viewingId, token, urls, pageLoadJS, visitLength, offerTitle, maxPageLoadTimeSec, rewardId, rewardQuantity,
        rewardText, rewardTimestamp, rewardToken, playerApplicationOrigin, probabilityOfDurationUpdate,
        trackingImpressingHtml);
  }

  public Trampoline(String mycdnUrl, String nonsslCdnUrl, String playerNonsslUrl, String playerSslUrl,
      String mycdnRelpath, String offerSkinPath, String viewingId, String token, List<String> urls,
      PageLoadJS pageLoadJS, int visitLength, String offerTitle, int maxPageLoadTimeSec,
      int rewardId, int rewardQuantity, String rewardText, String rewardTimestamp, String rewardToken,
      String playerApplicationOrigin, float probabilityOfDurationUpdate, String trackingImpressingHtml) {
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
