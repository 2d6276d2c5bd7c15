/*
 * Builds JSON request bodies for the SDK's server calls and sends them asynchronously:
 * offers-available queries, tracking and web-view impressions, client error captures and offer
 * completions. It also builds the player request body, either as JSON or as a URL-encoded string.
 * Every body starts from getBaseQueryJsonBodyBuilder, which adds app, device, identifier and
 * carrier fields. requestOffers fetches the advertising ID once before the first offers request.
 * Each successful offers response then replaces the tracking URL, error endpoint and severity
 * threshold that later calls read. Offers results are posted back through the main handler, while
 * the other callbacks stay on the network thread.
 */
package com.draratix.android.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.draratix.android.sdk.api.data.AssetCacheEntity;
import com.draratix.android.sdk.api.data.OfferCacheEntity;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.utility.FetchGAIDTask;
import com.draratix.android.sdk.utility.HttpRequest;
import com.draratix.android.sdk.utility.DraraTixConnection;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixProperties;
import com.draratix.android.sdk.utility.OnOffersAvailableBaseImpl;
import com.draratix.android.sdk.utility.QueryStringPair;
import com.draratix.android.sdk.utility.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the creation and execution of API requests necessary for an implementation of the
 * DraraTix Mobile SDK.
 */
public class ApiHelperImpl implements ApiHelper {

    /**
     * Impression type used to send user info to the server.
     */
    public static final String IMPRESSION_TYPE_USER_INFO = "userInfo";
    /**
     * Declared next to the user-info type as a public impression-type value; no method in this
     * class reads it.
     */
    public static final String IMPRESSION_TYPE_OFFER_IMPRESSION_ATTEMPT = "offerImpressionAttempt";

    // Product event names
    public static final String INVENTORY_CHECK = "inventoryCheck";
    /**
     * Event-name constants exposed for other SDK code; the request builders here do not put them
     * into any body.
     */
    public static final String USER_INFO_SUBMISSION = "userInfoSubmission";
    public static final String START = "start";
    public static final String POST_VIEW_RECHECK = "postViewRecheck";
    public static final String POST_CACHE_REFRESH = "postCacheRefresh";

    // Paths
    public static final String PLAYER = "embedded_offers/player";
    /**
     * sendTrackImpression appends a path id straight after this, so the trailing slash separates
     * the two parts, e.g. "trackings/" + "abc" gives "trackings/abc".
     */
    public static final String TRACKINGS = "trackings/";
    /**
     * Used only to form the default error endpoint in the constructor; once an offers response
     * arrives, the server-supplied endpoint replaces that value.
     */
    public static final String CLIENT_ERROR_CAPTURE_SERVER_PATH = "client_error_captures/create";

    // parameter names
    public static final String PARAM_DISTRIBUTORID = "distributorid";
    public static final String PARAM_PROPERTYID = "propertyid";
    /**
     * getBaseQueryJsonBodyBuilder sends either this key or PARAM_ANDROID_ID, never both, depending
     * on whether a GAID has been fetched.
     */
    public static final String PARAM_GAID = "gaid";
    public static final String PARAM_ANDROID_ID = "android_id";
    /**
     * Sent as the string "true" or "false", and only together with PARAM_GAID.
     */
    public static final String PARAM_AD_ID_OPTED_OUT = "ad_id_opted_out";
    public static final String PARAM_MSDKV = "msdkv";
    public static final String PARAM_DEVICE_OS_VERSION = "device_os_version";
    public static final String PARAM_DEVICE_TYPE = "device_type";
    public static final String PARAM_DEVICE_MODEL = "device_model";
    public static final String PARAM_CONNECTION_TYPE = "connection_type";
    public static final String PARAM_UID = "uid";
    public static final String PARAM_OFFER = "offer";
    public static final String PARAM_PARTNER_CODE = "partner_code";
    public static final String PARAM_REWARD_TOKEN = "reward_token";
    public static final String PARAM_IMAGE_URL = "image_url";
    public static final String PARAM_IMAGE_WIDTH = "image_width";
    public static final String PARAM_IMAGE_HEIGHT = "image_height";
    public static final String PARAM_IMAGE_X = "image_x";
    public static final String PARAM_IMAGE_Y = "image_y";
    public static final String PARAM_URL = "url";
    public static final String PARAM_VIEWING_ID = "viewing_id";
    public static final String PARAM_CONTEXT = "context";
    public static final String PARAM_REWARDS = "rewards";
    public static final String PARAM_REWARDS_TITLE = "title";
    public static final String PARAM_REWARDS_REWARD_ID = "reward_id";
    public static final String PARAM_REWARDS_VALUE_IN_DOLLARS = "value_in_dollars";
    public static final String PARAM_REWARDS_MAX_QUANTITY = "max_quantity";
    public static final String PARAM_BUNDLE_ID = "bundle_id";
    public static final String PARAM_CARRIER_DATA = "carrier_data";
    public static final String PARAM_CARRIER_DATA_NAME = "carrier_name";
    public static final String PARAM_CARRIER_DATA_MCC = "mobile_country_code";
    public static final String PARAM_CARRIER_DATA_MNC = "mobile_network_code";
    public static final String PARAM_CARRIER_DATA_TYPE = "cellular_radio_type";
    public static final String PARAM_PERMISSIONS = "permissions";
    public static final String PARAM_SUPPORTS_MULTIWINDOW = "supports_multiwindow";

    // preloaded offers parameter names
    public static final String PARAM_PRELOADED_OFFERS = "preloaded_offers";
    /**
     * Keys for each object inside the preloaded_offers array that addOfferCacheEntry builds, one
     * object per cached offer.
     */
    public static final String PARAM_PRELOADED_OFFERS_IDENTIFIER = "identifier";
    public static final String PARAM_PRELOADED_OFFERS_PARSED = "parsed";
    public static final String PARAM_PRELOADED_OFFERS_TAG_DOWNLOAD_FAILURES = "tag_download_failures";
    public static final String PARAM_PRELOADED_OFFERS_LAST_PARSE_DATE = "last_parse_date";
    public static final String PARAM_PRELOADED_OFFERS_TAG_PARSE_FAILURES = "tag_parse_failures";
    public static final String PARAM_PRELOADED_OFFERS_VIDEO_DURATION = "dynamic_duration";
    public static final String PARAM_PRELOADED_OFFERS_VIDEO_SKIP_SECONDS = "dynamic_skip_seconds";
    public static final String PARAM_PRELOADED_OFFERS_CLICK_THROUGH_URL = "vast_click_through";
    public static final String PARAM_PRELOADED_OFFERS_CLICK_TRACKING_URL = "vast_click_tracking";
    public static final String PARAM_PRELOADED_OFFERS_ASSET_COMPLETE = "asset_complete";
    public static final String PARAM_PRELOADED_OFFERS_ASSET_CACHING_FAILURES = "asset_caching_failures";
    /**
     * Shares its wire name with PARAM_PRELOADED_OFFERS_CACHED_ASSETS_SIZE, as do the complete and
     * caching-failure pairs, but the two sets sit at different nesting levels, so they never
     * collide in one JSON object.
     */
    public static final String PARAM_PRELOADED_OFFERS_ASSET_SIZE = "asset_size";
    public static final String PARAM_PRELOADED_OFFERS_LAST_CACHE_DATE = "last_cache_date";
    public static final String PARAM_PRELOADED_OFFERS_XML_TAG = "vast_xml_data";
    public static final String PARAM_PRELOADED_OFFERS_CACHED_ASSETS = "cached_assets";
    /**
     * Keys for each element of the cached_assets array, which is written only when an offer's
     * reportCachedAssets flag is set.
     */
    public static final String PARAM_PRELOADED_OFFERS_CACHED_ASSETS_KEY = "asset_key";
    public static final String PARAM_PRELOADED_OFFERS_CACHED_ASSETS_URL = "asset_url";
    public static final String PARAM_PRELOADED_OFFERS_CACHED_ASSETS_SIZE = "asset_size";
    public static final String PARAM_PRELOADED_OFFERS_CACHED_ASSETS_COMPLETE = "asset_complete";
    public static final String PARAM_PRELOADED_OFFERS_CACHED_ASSETS_CACHING_FAILURE = "asset_caching_failures";

    /**
     * These three keys go into the caller's request map inside requestOffers, and only when the
     * matching argument is non-null.
     */
    public static final String POST_VIEW_OFFER_ID_HASH = "post_view_offer_id_hash";
    public static final String POST_VIEW_VIEWING_ID = "post_view_viewing_id";
    public static final String POST_LAST_PROMISE_TOKEN = "last_promise_token";

    /**
     * Handler with which to post {@link Runnable}s
     */
    private final Handler mainHandler;

    /**
     * Keeps track of whether GAID was fetched by
     * {@link FetchGAIDTask}
     */
    private boolean gaidFetched;

    /**
     * Minimum severity at which client errors are reported. Updated from each offers
     * available response.
     */
    private int errorSeverityLevel;

    /**
     * Points to the API for submitting Client Error Capture information.
     */
    private String errorReportingEndpoint;

    /**
     * Points to the API for submitting tracking data.
     */
    String trackingUrl;

    /**
     * Represents the user's GAID.
     */
    volatile String gaid;

    /**
     * Indicates whether or not an end user has opted out of having their ad identifier collected.
     */
    volatile boolean adIdOptedOut;

    /**
     * Represents the Android Settings.Secure.ANDROID_ID of the user's device.
     */
    private String androidId;

    /**
     * Default constructor
     *
     * @param handler Handler with which to post {@link Runnable}s
     */
    @SuppressLint("HardwareIds")
    ApiHelperImpl(Handler handler) {
        // Every offers-request outcome is posted through this handler, so the listeners passed to
        // requestOffers run on its thread and not on the network thread.
        mainHandler = handler;
        // Default endpoint used by sendClientError until a successful offers response overwrites
        // it on the main thread.
        errorReportingEndpoint =
                DraraTixProperties.getBaseUrl() + CLIENT_ERROR_CAPTURE_SERVER_PATH;
        // Base for sendTrackImpression URLs until the first successful offers response replaces it
        // with the server-provided tracking URL.
        trackingUrl = DraraTixProperties.getBaseUrl() + TRACKINGS;

        // ANDROID_ID is read once at construction and is the fallback identifier sent whenever no
        // GAID is known.
        String id = Settings.Secure.getString(DraraTixHelper.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null is stored as an empty string. Because org.json removes a key when given null, this
        // keeps android_id present in the body even when the setting is unavailable.
        androidId = id != null ? id : "";
    }


    /**
     * Merges the post-view values into the caller's own map, which is therefore modified. It then
     * sends the offers request, preceded by a one-time GAID fetch if none has completed yet on
     * this instance.
     */
    @Override
    public void requestOffers(final Map<String, String> requestParams,
                              final List<DraraTixReward> rewards,
                              final String context,
                              String postViewOfferIdHash,
                              String postViewViewingId,
                              String postLastPromiseToken,
                              final OnComplete<OffersAvailableResponse> listener,
                              final OnOffersAvailableBaseImpl onOffersAvailableListener,
                              final DraraTixOfferHolder.OnCanShowAdListener onCanShowAdListener) {

        Utils.assertRunningOnMainThread();

        // A null argument leaves the map untouched, so any entry already present under that key
        // from the caller remains and is sent.
        if (postViewOfferIdHash != null) {
            requestParams.put(POST_VIEW_OFFER_ID_HASH, postViewOfferIdHash);
        }
        if (postViewViewingId != null) {
            requestParams.put(POST_VIEW_VIEWING_ID, postViewViewingId);
        }
        if (postLastPromiseToken != null) {
            requestParams.put(POST_LAST_PROMISE_TOKEN, postLastPromiseToken);
        }

        // gaidFetched becomes true only inside the fetch callback. Until one fetch has completed,
        // each call starts its own fetch and defers its request until that fetch returns.
        if (!gaidFetched) {
            //fetch a GAID first, then fire request
            Context appContext = DraraTixHelper.getContext();
            // The flag is set before sending, so requests made after this point go straight to
            // sendOffersRequest without another fetch.
            final OnGaidFetchedListener gaidFetchedListener = new OnGaidFetchedListener() {
                @Override
                public void onGaidFetched() {
                    ApiHelperImpl.this.gaidFetched = true;
                    sendOffersRequest(requestParams, rewards, context, listener, onOffersAvailableListener, onCanShowAdListener);
                }
            };

            Utils.assertRunningOnMainThread();
            // gaid and adIdOptedOut are stored before the listener fires, so the base body built
            // by the deferred sendOffersRequest already carries the GAID. Both fields are volatile
            // so the written values are visible to whichever thread builds the next body.
            FetchGAIDTask fetchGaidTask = new FetchGAIDTask(appContext, new FetchGAIDTask.FetchGAIDListener() {
                @Override
                public void onResult(String advertisingId, boolean limitAdTracking) {
                    gaid = advertisingId;
                    adIdOptedOut = limitAdTracking;
                    gaidFetchedListener.onGaidFetched();
                }
            });
            // The single-thread executor is created lazily on the shared DependencyHolder and
            // reused by later fetches, so GAID fetches run one after another, never in parallel.
            DependencyHolder dependencyHolder = DependencyHolder.getInstance();
            if (dependencyHolder.executor == null) {
                dependencyHolder.executor = Executors.newSingleThreadExecutor();
            }
            fetchGaidTask.executeOnExecutor(dependencyHolder.executor);
        } else {
            // A GAID fetch has already completed, so whatever gaid value it produced is used
            // directly.
            sendOffersRequest(requestParams, rewards, context, listener, onOffersAvailableListener, onCanShowAdListener);
        }
    }

    /**
     * Contains the actual logic for sending an offers request.
     */
    private void sendOffersRequest(final Map<String, String> requestParams,
                                   final List<DraraTixReward> rewards,
                                   final String context,
                                   final OnComplete<OffersAvailableResponse> listener,
                                   final OnOffersAvailableBaseImpl onOffersAvailableListener,
                                   final DraraTixOfferHolder.OnCanShowAdListener onCanShowAdListener) {

        // Runs on the main thread, either directly or from the GAID callback path. The callbacks
        // below assert the opposite, which marks the point where work moves to the network thread.
        Utils.assertRunningOnMainThread();

        // Every JSONException from building the body lands in the outer catch, which treats it as
        // impossible and sends nothing.
        try {
            // The base body is built first and the request params are written over it, so a param
            // whose key matches a base field wins, e.g. a "uid" entry replaces the helper's user
            // id.
            final JSONObject jsonBodyBuilder = getBaseQueryJsonBodyBuilder();

            // With no params map the method logs and returns; no request is sent and no listener
            // is called.
            if (requestParams == null) {
                DraraTixLog.e("Error setting up request parameters for request");
                return;
            }

            // Populate request parameters into JSON body.
            for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                // Null values are skipped rather than put, since org.json would treat a null put
                // as removing the key.
                if (entry.getValue() != null) {
                    jsonBodyBuilder.put(entry.getKey(), entry.getValue());
                }
            }

            // Iterate over any rewards and add them to the json payload.
            if (rewards != null) {
                // A null rewards list omits the key; an empty list sends an empty array. Numbers
                // are sent as strings, e.g. a maxQuantity of 3 becomes "3", and a null title
                // leaves the title key out of that reward.
                JSONArray rewardsJson = new JSONArray();
                for (DraraTixReward reward : rewards) {
                    JSONObject rewardJson = new JSONObject();
                    if (reward.title != null) {
                        rewardJson.put(PARAM_REWARDS_TITLE, reward.title);
                    }
                    rewardJson.put(PARAM_REWARDS_REWARD_ID, String.valueOf(reward.rewardId));
                    rewardJson.put(PARAM_REWARDS_VALUE_IN_DOLLARS, String.valueOf(reward.valueInDollars));
                    rewardJson.put(PARAM_REWARDS_MAX_QUANTITY, String.valueOf(reward.maxQuantity));
                    rewardsJson.put(rewardJson);
                }
                jsonBodyBuilder.put(PARAM_REWARDS, rewardsJson);
            }

            // Pass along permissions in the manifest
            try {
                // The manifest's declared permissions go in as a JSON array; if the package lookup
                // fails, the key is left out and the request still goes ahead.
                List<String> permissionsListedInAndroidManifest = Utils.getPermissionsListedInAndroidManifest(DraraTixHelper.getContext());
                jsonBodyBuilder.put(PARAM_PERMISSIONS, new JSONArray(permissionsListedInAndroidManifest));
            } catch (PackageManager.NameNotFoundException e) {
                DraraTixLog.d("Unable to get list of permissions from Android Manifest");
            }


            // Appends one preloaded_offers entry for every non-null cached offer, using the
            // catalog-frame rules for the VAST XML relay.
            addOfferCacheEntries(jsonBodyBuilder);

            // Added after the params loop, so a non-null context argument overrides any "context"
            // entry the params map carried.
            if (context != null) {
                jsonBodyBuilder.put(PARAM_CONTEXT, context);
            }

            String requestGetUrl = DraraTixProperties.getBaseUrl() + "embedded_offers/offers_available_json";
            // Logs the full request body at debug level, including identifiers such as gaid or
            // android_id.
            DraraTixLog.d("Requesting offer with: " + requestGetUrl + jsonBodyBuilder.toString());
            HttpRequest request = HttpRequest.createPost(requestGetUrl, jsonBodyBuilder);
            // enqueue returns at once; OkHttp calls one of the two methods below later on its own
            // worker thread.
            request.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    Utils.assertRunningOnBackgroundThread();

                    DraraTixLog.e("Offers Available request failed.", e);
                    // Posted so the listener runs on the main handler's thread; status 0 tells it
                    // that no HTTP response was received at all.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(0, e, onOffersAvailableListener, onCanShowAdListener);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    Utils.assertRunningOnBackgroundThread();
                    // The whole body is read here on the network thread, before any posting, so
                    // the stream is consumed off the main thread and the text can be logged later.
                    final String responseBody = response.body().string();
                    // Non-2xx statuses go to the failure handler with the real status code and the
                    // HTTP reason phrase as the exception message.
                    if (!response.isSuccessful()) {

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Call the failure handler.
                                Exception e = new Exception(response.message());
                                DraraTixLog.e("Offers Available response is NOT successful.", e);
                                listener.onFailure(response.code(), e, onOffersAvailableListener, onCanShowAdListener);
                            }
                        });
                    } else {
                        try {
                            // Parsing also happens on the network thread; only a parsed response
                            // reaches the main thread, and a parse error takes the JSONException
                            // branch below.
                            final OffersAvailableResponse offersAvailableResponse
                                    = OffersAvailableResponse.fromJson(responseBody);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Trigger the success handler.
                                    DraraTixLog.INSTANCE.longDebugLog("ApiHelperImpl", "Successfully received a response: " + responseBody);
                                    // These writes happen on the main thread and steer later
                                    // calls: the severity threshold filters sendClientError,
                                    // trackingUrl prefixes sendTrackImpression and the endpoint
                                    // receives client errors.
                                    errorSeverityLevel = offersAvailableResponse.errorSeverityLevel;
                                    trackingUrl = offersAvailableResponse.trackingUrl;
                                    errorReportingEndpoint = offersAvailableResponse.errorReportingEndpoint;

                                    // The listener is called only after the shared fields are
                                    // updated, so anything it triggers already uses the new URLs
                                    // and threshold.
                                    listener.onSuccess(offersAvailableResponse, response, onOffersAvailableListener, onCanShowAdListener);
                                }
                            });
                        } catch (final JSONException e) {
                            // Log the issue.
                            DraraTixLog.e(e);
                            // Reported with severity 4 from the network thread; it goes out only
                            // if 4 is at or above the threshold from the last successful response.
                            sendClientError(DraraTixErrorType.HYPRErrorTypeJSONParsingFailure, "There was an error parsing the JSON object", 4);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Call the failure handler.
                                    DraraTixLog.e("Offers Available response is NOT successful.", e);
                                    // The status passed on is the HTTP code of a successful
                                    // response whose body could not be parsed, so listeners can
                                    // see a 2xx code on failure.
                                    listener.onFailure(response.code(), e, onOffersAvailableListener, onCanShowAdListener);
                                }
                            });
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // A JSON error while building the body ends the call here without a request or a
            // listener callback.
            Utils.assertThisShouldNeverBeCalled(e.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendTrackImpression(String pathId,
                                    String offerId,
                                    String imageUrl,
                                    int width,
                                    int height,
                                    int x,
                                    int y) {
        // Fires a tracking request and ignores the outcome apart from logging; nothing is reported
        // back to the caller.
        Utils.assertRunningOnMainThread();
        try {
            final JSONObject jsonBodyBuilder = getBaseQueryJsonBodyBuilder();

            if (offerId != null) {
                jsonBodyBuilder.put(PARAM_OFFER, offerId);
            }

            // Image geometry is sent only together with an image URL, each number as a decimal
            // string, e.g. width 320 becomes "320".
            if (imageUrl != null) {
                jsonBodyBuilder.put(PARAM_IMAGE_URL, imageUrl);
                jsonBodyBuilder.put(PARAM_IMAGE_WIDTH, Integer.toString(width));
                jsonBodyBuilder.put(PARAM_IMAGE_HEIGHT, Integer.toString(height));
                jsonBodyBuilder.put(PARAM_IMAGE_X, Integer.toString(x));
                jsonBodyBuilder.put(PARAM_IMAGE_Y, Integer.toString(y));
            }

            // The URL is the current trackingUrl plus pathId, so the base may come from the
            // constructor default or from the latest offers response.
            HttpRequest request = HttpRequest.createPost(trackingUrl + pathId, jsonBodyBuilder);
            request.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DraraTixLog.e("Error sending tracking impression.", e);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The response is closed unread to release the connection; status and body are
                    // not examined.
                    response.close();
                }
            });

        } catch (JSONException | IllegalArgumentException e) {
            // The message includes the tracking URL in use so a bad base can be told apart from a
            // bad pathId.
            String errMsg = "Firing tracking url, " + trackingUrl + ", failed with error msg - " + e.getMessage();
            Utils.assertThisShouldNeverBeCalled(errMsg);
        }
    }

    /**
     * Reports a web-view URL visit. Unlike sendTrackImpression, the endpoint is built from the
     * configured base URL and not from trackingUrl.
     */
    @Override
    public void sendTrackWebViewImpression(String url, String viewingId) {
        Utils.assertRunningOnMainThread();
        try {
            final JSONObject jsonBodyBuilder = getBaseQueryJsonBodyBuilder();
            // A null url or viewingId makes org.json drop that key, so the body carries only the
            // fields that are present.
            jsonBodyBuilder.put(PARAM_URL, url);
            jsonBodyBuilder.put(PARAM_VIEWING_ID, viewingId);
            String requestGetUrl = DraraTixProperties.getBaseUrl() + "web_traffic_url_visits/create";
            HttpRequest request = HttpRequest.createPost(requestGetUrl, jsonBodyBuilder);
            request.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    DraraTixLog.e("Error sending tracking webview impression.", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Success is logged for any HTTP status, because the response code is not
                    // checked before closing.
                    response.close();
                    DraraTixLog.d("Successfully sent WebView impression pixel.");
                }
            });
        } catch (JSONException e) {
            String errMsg = e.getMessage();
            Utils.assertThisShouldNeverBeCalled(errMsg);
        }
    }

    /**
     * Generates the common scaffolding for the JSON body of an API request (such as a request
     * to load an offer onto the player activity).
     *
     * @param offerId       the offer ID associated with the transaction
     * @param transactionId a unique identifier for the transaction
     * @param rewardToken   a unique identifier for the reward
     * @return Data-standard JSONObject scaffolding on which a new request can be built
     */
    @Override
    public JSONObject getPlayerRequestBody(String offerId,
                                           String transactionId,
                                           String rewardToken) {

        // Main-thread only, because it reads the shared offer cache through
        // addPlayerOfferCacheEntry.
        Utils.assertRunningOnMainThread();

        try {
            // Required information is read before the body is built; it is written into the body
            // last.
            HashMap<String, String> requiredInformation = DependencyHolder.getInstance().offerHolder.cloneRequiredInformation();
            JSONObject jsonBodyBuilder = getBaseQueryJsonBodyBuilder();

            if (offerId != null) {
                // The offer id is sent with a "video-" prefix, e.g. "123" becomes "video-123",
                // while the cache lookup below uses the unprefixed id.
                jsonBodyBuilder.put(PARAM_OFFER, "video-" + offerId);
            }

            if (transactionId != null) {
                jsonBodyBuilder.put(PARAM_PARTNER_CODE, transactionId);
            }

            if (rewardToken != null) {
                jsonBodyBuilder.put(PARAM_REWARD_TOKEN, rewardToken);
            }

            // Adds at most one preloaded_offers entry, for this offer only, using the player-path
            // relay rule for the VAST XML.
            addPlayerOfferCacheEntry(jsonBodyBuilder, offerId);

            // Entries written last override any same-named key set above, including offer,
            // partner_code, reward_token and base fields.
            putMapEntries(jsonBodyBuilder, requiredInformation);


            return jsonBodyBuilder;
        } catch (JSONException e) {
            String errMsg = e.getMessage();
            Utils.assertThisShouldNeverBeCalled(errMsg);
        }
        // Reached only when the assertion in the catch block returns instead of throwing.
        return null;
    }


    // take json representation of params for player call, and produce a URL encoded string
    @Override
    public String getPlayerRequestBodyString(String offerId, String transactionId, String rewardToken) {
        // Produces the same data as getPlayerRequestBody, but as an ampersand-joined form string
        // instead of JSON.
        Utils.assertRunningOnMainThread();

        JSONObject jsonBodyBuilder = getPlayerRequestBody(offerId, transactionId, rewardToken);
        try {
            // Flattening starts with no key prefix, so top-level keys appear bare, e.g. "uid=..."
            // and not "[uid]=...".
            List<String> flattenQueryPairs = flattenToQueryPairs(null, jsonBodyBuilder);
            // Pairs are joined in the order flattenToQueryPairs returns them, which follows the
            // JSONObject's key iteration order.
            String urlEncodedParamString = TextUtils.join("&", flattenQueryPairs);
            return urlEncodedParamString;
        } catch (JSONException e) {
            String errMsg = e.getMessage();
            Utils.assertThisShouldNeverBeCalled(errMsg);
        }

        return null;
    }

    /**
     * Flattens the JSONObject into a single level list of URL encoded key/value pairs
     */
    private List<String> flattenToQueryPairs(String topLevelKey, Object currentObject) throws JSONException {
        // Recursive walk that builds Rails-style bracket keys; each call returns the pairs for the
        // subtree it was given.
        List<String> queryPairsList = new ArrayList<>();
        if (currentObject instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) currentObject;
            Iterator<String> objectsIterator = jsonObject.keys();
            while (objectsIterator.hasNext()) {
                String objectKey = objectsIterator.next();
                Object nextObject = jsonObject.get(objectKey);
                // Nested object keys are bracketed under their parent, e.g.
                // {"carrier_data":{"carrier_name":"X"}} becomes carrier_data[carrier_name]=X.
                String nextTopLevelKey = topLevelKey != null ? String.format("%s[%s]", topLevelKey, objectKey) : objectKey;
                queryPairsList.addAll(flattenToQueryPairs(nextTopLevelKey, nextObject));

            }
        } else if (currentObject instanceof JSONArray) {
            JSONArray jsonArr = (JSONArray) currentObject;
            for (int i = 0; i < jsonArr.length(); i++) {
                Object obj = jsonArr.get(i);
                // Each array element gets the key with "[]" appended, e.g. permissions ["A","B"]
                // gives permissions[]=A and permissions[]=B, and objects inside arrays nest
                // further as preloaded_offers[][identifier]=....
                queryPairsList.addAll(flattenToQueryPairs(String.format("%s[]", topLevelKey), obj));
            }
        } else {
            // Add URL encoded queryPair string
            QueryStringPair pair = new QueryStringPair(topLevelKey, String.valueOf(currentObject));
            queryPairsList.add(pair.getURLEncodedValueWithEncoding());
        }

        return queryPairsList;
    }

    /**
     * Builds a new object on every call, so callers can add fields freely. It reads the
     * DraraTixHelper instance and context, so the helper must already be initialized.
     */
    public JSONObject getBaseQueryJsonBodyBuilder() throws JSONException {
        final JSONObject jsonBodyBuilder = new JSONObject();
        jsonBodyBuilder.put(PARAM_DISTRIBUTORID,
                DraraTixHelper.getInstance().getDistributorId());
        jsonBodyBuilder.put(PARAM_PROPERTYID,
                DraraTixHelper.getInstance().getPropertyId());
        jsonBodyBuilder.put(PARAM_UID, DraraTixHelper.getInstance().getUserId());
        // The SDK version is sent as a fixed string literal, not read from build configuration.
        jsonBodyBuilder.put(PARAM_MSDKV, "146");
        jsonBodyBuilder.put(PARAM_DEVICE_OS_VERSION, Build.VERSION.RELEASE);
        jsonBodyBuilder.put(PARAM_DEVICE_TYPE, "android");
        jsonBodyBuilder.put(PARAM_DEVICE_MODEL, Build.MODEL);
        jsonBodyBuilder.put(PARAM_CONNECTION_TYPE,
                DraraTixConnection.INSTANCE
                        .getConnectionTypeForRequest(DraraTixHelper.getContext()));
        jsonBodyBuilder.put(PARAM_BUNDLE_ID, DraraTixHelper.getContext().getPackageName());
        // Unlike most fields, which are sent as strings, this value is put as a boolean.
        jsonBodyBuilder.put(PARAM_SUPPORTS_MULTIWINDOW, Utils.doesAppSupportMultiWindow(DraraTixHelper.getContext()));
        // The identifier choice follows the volatile gaid: before a GAID fetch completes, or when
        // it yields null, android_id is sent instead of gaid and the opt-out flag.
        if (gaid != null) {
            jsonBodyBuilder.put(PARAM_GAID, gaid);
            jsonBodyBuilder.put(PARAM_AD_ID_OPTED_OUT, String.valueOf(adIdOptedOut));
        } else {
            jsonBodyBuilder.put(PARAM_ANDROID_ID, androidId);
        }
        // Carrier data is attached only when the SIM reports READY; in any other SIM state the
        // carrier_data key is absent.
        if (DependencyHolder.getInstance().getTelephonyManager().getSimState() == TelephonyManager.SIM_STATE_READY) {
            JSONObject carrierInfo = new JSONObject();

            String carrierName = DependencyHolder.getInstance().getTelephonyManager().getNetworkOperatorName();

            // mcc and mnc stay null when no operator code is reported; org.json then drops those
            // keys from carrierInfo.
            String mcc = null;
            String mnc = null;

            String mccAndMnc = DependencyHolder.getInstance().getTelephonyManager().getNetworkOperator();
            if (!TextUtils.isEmpty(mccAndMnc)) {
                // The operator code is the three-digit MCC followed by the MNC, e.g. "12345"
                // splits into mcc "123" and mnc "45".
                mcc = mccAndMnc.substring(0, 3);
                mnc = mccAndMnc.substring(3);
            }

            String networkType;
            // Translates the radio-type constant into a readable label; any type not listed below
            // is sent as "UNKNOWN".
            switch (DependencyHolder.getInstance().getTelephonyManager().getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    networkType = "CDMA - 1xRTT";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    networkType = "CDMA";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    networkType = "EDGE";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    networkType = "CDMA - EvDo rev. 0";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    networkType = "CDMA - EvDo rev. A";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    networkType = "GPRS";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    networkType = "HSDPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    networkType = "HSPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    networkType = "HSUPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    networkType = "UMTS";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    networkType = "CDMA - EvDo rev. B";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    networkType = "CDMA - eHRPD";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    networkType = "HSPA+";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    networkType = "iDEN";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkType = "LTE";
                    break;
                default:
                    networkType = "UNKNOWN";
                    break;
            }

            carrierInfo.put(PARAM_CARRIER_DATA_NAME, carrierName);
            carrierInfo.put(PARAM_CARRIER_DATA_MCC, mcc);
            carrierInfo.put(PARAM_CARRIER_DATA_MNC, mnc);
            carrierInfo.put(PARAM_CARRIER_DATA_TYPE, networkType);
            // Nested as an object, which flattenToQueryPairs turns into carrier_data[...] keys in
            // the URL-encoded form.
            jsonBodyBuilder.put(PARAM_CARRIER_DATA, carrierInfo);
        }
        return jsonBodyBuilder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendClientError(DraraTixErrorType errorType,
                                String msg,
                                int errorSeverityLevel) {
        // The endpoint and log buffer are captured before the early-return checks, so a request
        // reflects the endpoint as it was when the call began.
        final String requestUrl = errorReportingEndpoint;
        final String logs = DraraTixLog.getLoggedMessages();
        String mutableMsg = msg;

        // Reporting needs an initialized DraraTixHelper, because the base body reads its instance.
        if (DraraTixHelper.getInstance() == null) {
            return;
        }

        // if severity is not sufficient, return.  Not an error.
        if (errorSeverityLevel < this.errorSeverityLevel) {
            return;
        }

        // A null message is sent as the text "null", so the errorMessage key is always present.
        if (mutableMsg == null) {
            mutableMsg = "null";
        }

        final JSONObject jsonBodyBuilder;
        try {
            jsonBodyBuilder = getBaseQueryJsonBodyBuilder();
            jsonBodyBuilder.put("errorMessage", mutableMsg);
            // The error type is sent as its enum ordinal, so reordering DraraTixErrorType changes
            // the codes the server receives.
            jsonBodyBuilder.put("errorTypeKey", Integer.toString(errorType.ordinal()));
            // Sends the accumulated SDK log messages along with the error, so the server receives
            // the recent log context.
            jsonBodyBuilder.put("value", logs);
        } catch (JSONException e) {
            String errMsg = e.getMessage();
            Utils.assertThisShouldNeverBeCalled(errMsg);
            return;
        }

        HttpRequest request = HttpRequest.createPost(requestUrl, jsonBodyBuilder);
        // An IllegalArgumentException raised while enqueuing is logged instead of propagating to
        // the caller, which may be on any thread.
        try {
            request.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // swallow the exception
                    DraraTixLog.e("Error sending client error capture - " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any HTTP status counts as sent here; the response is closed without checking
                    // its code.
                    response.close();
                    DraraTixLog.d("Successfully sent Client Error Capture.");
                }
            });
        } catch (IllegalArgumentException e) {
            DraraTixLog.e("Error sending client error capture - " + e.getMessage());
        }
    }

    /**
     * Unlike requestOffers, it asserts no thread and posts nothing to the main handler, so the
     * callback runs on OkHttp's worker thread.
     */
    @Override
    public void sendOfferCompletionRequest(final String uid,
                                           final String rewardToken,
                                           String token,
                                           final String viewing_id,
                                           final String distributorId,
                                           final OnComplete<Boolean> callback) {

        // Without an initialized helper it returns silently, and the callback is never invoked.
        if (DraraTixHelper.getInstance() == null) {
            return;
        }

        // Build the JSON object to send to the DraraTix server.
        final JSONObject jsonBodyBuilder;
        try {
            jsonBodyBuilder = getBaseQueryJsonBodyBuilder();
            // "uid" overwrites the base body's user id with the given uid. "distributorId" differs
            // in case from the base "distributorid", so both keys are sent.
            jsonBodyBuilder.put("uid", uid);
            jsonBodyBuilder.put("reward_token", rewardToken);
            jsonBodyBuilder.put("token", token);
            jsonBodyBuilder.put("viewing_id", viewing_id);
            jsonBodyBuilder.put("distributorId", distributorId);
        } catch (JSONException e) {
            Utils.assertThisShouldNeverBeCalled(e.getMessage());
            return;
        }

        HttpRequest request = HttpRequest.createPost(DraraTixProperties.getBaseUrl() + "offer_completion/complete", jsonBodyBuilder);

        request.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DraraTixLog.e(e.getMessage(), e);
                // Status 0 marks a transport failure with no HTTP response, matching the
                // convention used for offers requests.
                callback.onFailure(0, e, null, null);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    DraraTixLog.d("Successfully sent offer completion request");
                    // A 202 is still treated as success, but it also reports a severity-5 client
                    // error that is subject to the usual threshold.
                    if (response.code() == 202) {
                        sendClientError(DraraTixErrorType.HYPRErrorTypePostOfferQuestionsNotSupported,
                                "202 response from offer completion request.",
                                5);
                    }
                    // Call the response handler.
                    callback.onSuccess(true, response, null, null);
                } else {
                    DraraTixLog.e("Failed to make http request. response: " + response.toString());
                    Exception exception = new Exception(response.message());
                    // Non-2xx responses pass their status code and reason phrase to the callback;
                    // the body is not read.
                    callback.onFailure(response.code(), exception, null, null);
                }
            }
        });
    }


    // populate offerCacheEntries into JSONObject for future requests
    private static boolean addOfferCacheEntries(JSONObject jsonBodyBuilder) {
        // Returns true whenever the cache map is non-empty, even if every entry was null and
        // nothing was added.
        Utils.assertRunningOnMainThread();
        Map<String, OfferCacheEntity> offerCacheMap = DependencyHolder.getInstance().cacheManager.getOfferCacheMap();
        if (offerCacheMap != null && offerCacheMap.size() > 0) {

            // collect metrics from Offer Cache Map
            for (Map.Entry<String, OfferCacheEntity> entry : offerCacheMap.entrySet()) {
                OfferCacheEntity offerCacheEntity = entry.getValue();
                if (offerCacheEntity != null) {
                    // Each call appends to the same preloaded_offers array in the body, giving one
                    // element per non-null cached offer.
                    addOfferCacheEntry(jsonBodyBuilder, entry.getKey(), offerCacheEntity, true);
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Builds one offer's cache metrics, appends them to preloaded_offers (creating the array on
     * first use) and swallows JSON errors through the assertion. forCatalogFrame picks which relay
     * flag governs the VAST XML.
     */
    private static void addOfferCacheEntry(JSONObject jsonBodyBuilder, String offerId, OfferCacheEntity offerCacheEntity, boolean forCatalogFrame) {
        Utils.assertRunningOnMainThread();
        // now setup the parameters.
        JSONObject offersJSON = new JSONObject();

        try {
            offersJSON.put(PARAM_PRELOADED_OFFERS_IDENTIFIER, offerId);
            // Booleans are sent as "1" or "0" strings, the same convention used for the asset
            // completion flags below.
            offersJSON.put(PARAM_PRELOADED_OFFERS_PARSED, Integer.toString(offerCacheEntity.parsed ? 1 : 0));
            offersJSON.put(PARAM_PRELOADED_OFFERS_TAG_DOWNLOAD_FAILURES, Integer.toString(offerCacheEntity.tagDownloadFailures));

            // if download failures are 0, upload parse failure count
            if (offerCacheEntity.tagDownloadFailures == 0) {
                offersJSON.put(PARAM_PRELOADED_OFFERS_TAG_PARSE_FAILURES, Integer.toString(offerCacheEntity.tagParseFailures));
            }

            // Durations are held in milliseconds and sent as whole seconds, truncating, e.g. 15999
            // ms becomes "15"; a zero value omits the key.
            if (offerCacheEntity.videoDuration != 0) {
                offersJSON.put(PARAM_PRELOADED_OFFERS_VIDEO_DURATION, Long.toString(TimeUnit.MILLISECONDS.toSeconds(offerCacheEntity.videoDuration)));
            }

            if (offerCacheEntity.skipOffset != 0) {
                offersJSON.put(PARAM_PRELOADED_OFFERS_VIDEO_SKIP_SECONDS, Long.toString(TimeUnit.MILLISECONDS.toSeconds(offerCacheEntity.skipOffset)));
            }

            if (offerCacheEntity.clickThroughUrl != null) {
                offersJSON.put(PARAM_PRELOADED_OFFERS_CLICK_THROUGH_URL, offerCacheEntity.clickThroughUrl);
            }

            // Click-tracking URLs are sent only when at least one exists, as a JSON array.
            if (offerCacheEntity.vastVideoTracking != null && offerCacheEntity.vastVideoTracking.clicks != null && offerCacheEntity.vastVideoTracking.clicks.size() > 0) {
                offersJSON.put(PARAM_PRELOADED_OFFERS_CLICK_TRACKING_URL, new JSONArray(offerCacheEntity.vastVideoTracking.clicks));
            }

            // The XML tag is relayed only when present and when the flag for this path is set:
            // relayForOffersAvailable on the offers path, relayForCatalogFrame on the player path.
            if ((offerCacheEntity.vastXmlTag != null) && ((forCatalogFrame && offerCacheEntity.relayForOffersAvailable) || (!forCatalogFrame && offerCacheEntity.relayForCatalogFrame))) {
                offersJSON.put(PARAM_PRELOADED_OFFERS_XML_TAG, offerCacheEntity.vastXmlTag);
            }

            // The primary asset is looked up by assetKey; if it is not in the asset cache, every
            // asset-derived field below is left out.
            AssetCacheEntity assetCacheEntity = DependencyHolder.getInstance().cacheManager.getAssetCacheMap().get(offerCacheEntity.assetKey);

            if (assetCacheEntity != null) {
                // Parse date, completion and failure count are sent only once the tag has been
                // parsed.
                if (offerCacheEntity.parsed) {
                    offersJSON.put(PARAM_PRELOADED_OFFERS_LAST_PARSE_DATE, offerCacheEntity.lastParseDate);
                    offersJSON.put(PARAM_PRELOADED_OFFERS_ASSET_COMPLETE, Integer.toString(assetCacheEntity.cacheComplete ? 1 : 0));
                    offersJSON.put(PARAM_PRELOADED_OFFERS_ASSET_CACHING_FAILURES, Integer.toString(assetCacheEntity.assetCachingFailures));
                }

                // Size and cache date are sent only when caching has completed.
                if (assetCacheEntity.cacheComplete) {
                    offersJSON.put(PARAM_PRELOADED_OFFERS_ASSET_SIZE, Long.toString(assetCacheEntity.length));
                    offersJSON.put(PARAM_PRELOADED_OFFERS_LAST_CACHE_DATE, assetCacheEntity.lastCacheDate);
                }
            }

            // Lists every asset the offer refers to. Keys missing from the asset cache are
            // skipped, so the array can be shorter than assetKeys or empty.
            if (offerCacheEntity.reportCachedAssets) {
                JSONArray assetsJson = new JSONArray();
                Iterable<String> keys = offerCacheEntity.assetKeys;

                for (String key : keys) {
                    JSONObject assetJson = new JSONObject();
                    AssetCacheEntity asset = DependencyHolder.getInstance().cacheManager.getAssetCacheMap().get(key);
                    if (asset == null) {
                        continue;
                    }

                    assetJson.put(PARAM_PRELOADED_OFFERS_CACHED_ASSETS_KEY, key);
                    assetJson.put(PARAM_PRELOADED_OFFERS_CACHED_ASSETS_URL, asset.assetUrl);
                    assetJson.put(PARAM_PRELOADED_OFFERS_CACHED_ASSETS_SIZE, Long.toString(asset.length));
                    assetJson.put(PARAM_PRELOADED_OFFERS_CACHED_ASSETS_COMPLETE, Integer.toString(asset.cacheComplete ? 1 : 0));
                    assetJson.put(PARAM_PRELOADED_OFFERS_CACHED_ASSETS_CACHING_FAILURE, Integer.toString(asset.assetCachingFailures));

                    assetsJson.put(assetJson);
                }

                offersJSON.put(PARAM_PRELOADED_OFFERS_CACHED_ASSETS, assetsJson);
            }

            // optJSONArray returns the array added by earlier calls, so repeated calls accumulate
            // entries instead of replacing them.
            JSONArray preloadedOffersArray = jsonBodyBuilder.optJSONArray(PARAM_PRELOADED_OFFERS);
            if (preloadedOffersArray == null) {
                preloadedOffersArray = new JSONArray();
            }

            // add offer here.
            preloadedOffersArray.put(offersJSON);

            // now, add into the top-level json object
            jsonBodyBuilder.put(PARAM_PRELOADED_OFFERS, preloadedOffersArray);

        } catch (JSONException e) {
            // this should never happen.
            Utils.assertThisShouldNeverBeCalled(e.getMessage());
        }
    }

    // adds the cache entry of the given offer, if one is cached, for the player request
    private static void addPlayerOfferCacheEntry(JSONObject jsonBodyBuilder, String offerId) {
        // Looks up a single offer by its unprefixed id and adds its entry only if the cache holds
        // a non-null entity for it.
        Utils.assertRunningOnMainThread();
        Map<String, OfferCacheEntity> offerCacheMap = DependencyHolder.getInstance().cacheManager.getOfferCacheMap();
        if (offerCacheMap != null && offerCacheMap.size() > 0 && offerCacheMap.containsKey(offerId)) {
            OfferCacheEntity offerCacheEntity = offerCacheMap.get(offerId);
            if (offerCacheEntity != null) {
                // false selects the player-path rule, so the VAST XML is relayed only when
                // relayForCatalogFrame is set.
                addOfferCacheEntry(jsonBodyBuilder, offerId, offerCacheEntity, false);
            }
        }
    }

    /**
     * Puts the contents of a given Map into a given JSONObject
     */
    private static void putMapEntries(JSONObject jsonBodyBuilder, Map<String, String> map) throws JSONException {
        // Later puts replace existing keys, so map entries override any field already in the body
        // with the same name.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Null values are skipped so they do not remove an existing key of the same name.
            if (entry.getValue() != null) {
                jsonBodyBuilder.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Gives notice when the fetching of a GAID is completed
     */
    public interface OnGaidFetchedListener {

        /**
         * Called when the GAID fetch has completed
         */
        void onGaidFetched();
    }
}
