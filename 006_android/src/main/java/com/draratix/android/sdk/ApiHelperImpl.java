/*
 * Builds and sends the SDK's JSON POST requests to the ad server: the offers-available query,
 * impression and web-view tracking pings, player request bodies, client error reports and offer
 * completion calls. Every request body starts from getBaseQueryJsonBodyBuilder, which gathers
 * account ids, device and network details, location, the advertising id or Android ID and SIM
 * carrier data; each method then adds its own fields. requestOffers fetches the advertising id on
 * a single-thread executor until one fetch has completed, then sends the query. Its OkHttp
 * callbacks run on a background thread and post results through the Handler, where the server's
 * severity threshold, tracking URL and error endpoint replace fields that later calls read.
 * Preloaded offer cache state from DependencyHolder is attached to offer and player requests.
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
 * The PARAM_ constants are the JSON keys written into request bodies; nested keys such as the
 * reward and carrier ones belong to objects inside those bodies.
 */
public class ApiHelperImpl implements ApiHelper {
	public static final String PARAM_LONGITUDE = "longitude";
	public static final String PARAM_LATITUDE = "latitude";
	public static final String PARAM_COUNTRYCODE = "countrycode";
	public static final String PARAM_POSTALCODE = "postalcode";
	public static final String PARAM_DISTRIBUTORID = "distributorid";
	public static final String PARAM_PROPERTYID = "propertyid";
	public static final String PARAM_GAID = "gaid";
	public static final String PARAM_ANDROID_ID = "android_id";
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

	/**
	 * Keys for each object in the preloaded_offers array built by addPreloadedOffer. ASSET_SIZE
	 * and CACHED_ASSETS_SIZE share the value "asset_size" but sit at different levels: one on the
	 * offer object, the other on each cached_assets entry.
	 */
	public static final String PARAM_PRELOADED_OFFERS = "preloaded_offers";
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
	public static final String PARAM_PRELOADED_OFFERS_ASSET_SIZE = "asset_size";
	public static final String PARAM_PRELOADED_OFFERS_LAST_CACHE_DATE = "last_cache_date";
	public static final String PARAM_PRELOADED_OFFERS_XML_TAG = "vast_xml_data";
	public static final String PARAM_PRELOADED_OFFERS_CACHED_ASSETS = "cached_assets";
	public static final String PARAM_PRELOADED_OFFERS_CACHED_ASSETS_KEY = "asset_key";
	public static final String PARAM_PRELOADED_OFFERS_CACHED_ASSETS_URL = "asset_url";
	public static final String PARAM_PRELOADED_OFFERS_CACHED_ASSETS_SIZE = "asset_size";
	public static final String PARAM_PRELOADED_OFFERS_CACHED_ASSETS_COMPLETE = "asset_complete";
	public static final String PARAM_PRELOADED_OFFERS_CACHED_ASSETS_CACHING_FAILURE = "asset_caching_failures";

	/**
	 * Keys under which requestOffers copies its post-view arguments into the request parameters
	 * when they are non-null.
	 */
	public static final String POST_VIEW_OFFER_ID_HASH = "post_view_offer_id_hash";
	public static final String POST_VIEW_VIEWING_ID = "post_view_viewing_id";
	public static final String POST_LAST_PROMISE_TOKEN = "last_promise_token";

	public static final String IMPRESSION_TYPE_USER_INFO = "userInfo";
	public static final String IMPRESSION_TYPE_OFFER_IMPRESSION_ATTEMPT = "offerImpressionAttempt";
	public static final String INVENTORY_CHECK = "inventoryCheck";
	public static final String USER_INFO_SUBMISSION = "userInfoSubmission";
	public static final String START = "start";
	public static final String POST_VIEW_RECHECK = "postViewRecheck";
	public static final String POST_CACHE_REFRESH = "postCacheRefresh";

	/**
	 * TRACKINGS is appended to the base URL to give the default trackingUrl used before any offers
	 * response arrives.
	 */
	public static final String PLAYER = "embedded_offers/player";
	public static final String TRACKINGS = "trackings/";

	/**
	 * Starts as base URL plus "trackings/" and is replaced by every successful offers response,
	 * even with a null value, unlike errorReportingEndpoint, which only takes a non-empty value.
	 * sendTrackImpression appends its endpoint to it.
	 */
	String trackingUrl;
	/**
	 * Written by GaidResultListener and read whenever a body is built; when gaid is null the body
	 * carries android_id instead of gaid and the opt-out flag.
	 */
	volatile String gaid;
	volatile boolean adIdOptedOut;
	private String errorReportingEndpoint;
	private final Handler handler;
	/**
	 * Threshold for sendClientError: reports with a lower severity are dropped. It starts at 0, so
	 * all non-negative severities are sent until an offers response sets a new level.
	 */
	private int errorSeverityLevel;
	/**
	 * Set true only inside the fetch-complete listener; until that runs, every requestOffers call
	 * starts another advertising id fetch.
	 */
	private boolean gaidFetched;
	/**
	 * Never null: an empty string is stored when Settings returns none.
	 */
	private String androidId;

	@SuppressLint("HardwareIds")
	ApiHelperImpl(Handler handler) {
		this.handler = handler;
		this.errorReportingEndpoint = DraraTixProperties.getBaseUrl() + "client_error_captures/create";
		this.trackingUrl = DraraTixProperties.getBaseUrl() + TRACKINGS;

		String androidId = Settings
				.Secure
				.getString(DraraTixHelper.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		this.androidId = androidId != null ? androidId : "";
	}

	@Override
	public void
	requestOffers(
			final Map<String, String> requestParams,
			final List<DraraTixReward> rewards,
			final String context,
			String postViewOfferIdHash,
			String postViewViewingIdHash,
			String postLastPromiseToken,
			final OnComplete<OffersAvailableResponse> onComplete,
			final OnOffersAvailableBaseImpl onOffersAvailableBase,
			final DraraTixOfferHolder.OnCanShowAdListener onCanShowAdListener) {
		// Main thread only. The post-view values are written into the caller's requestParams map
		// itself, so the caller sees these extra keys afterwards.
		Utils.assertRunningOnMainThread();

		if (postViewOfferIdHash != null) {
			requestParams.put(POST_VIEW_OFFER_ID_HASH, postViewOfferIdHash);
		}
		if (postViewViewingIdHash != null) {
			requestParams.put(POST_VIEW_VIEWING_ID, postViewViewingIdHash);
		}

		if (postLastPromiseToken != null) {
			requestParams.put(POST_LAST_PROMISE_TOKEN, postLastPromiseToken);
		}

		// Until an advertising id fetch has completed, the send is deferred to the fetch listener
		// so the body can include the gaid; this call returns before anything is sent.
		if (!gaidFetched) {
			Context context1 = DraraTixHelper.getContext();
			OnGaidFetchedListener onGaidFetchedListener = new OnGaidFetchedListener() {
				@Override
				public void onGaidFetched() {
					gaidFetched = true;
					sendOffersAvailableRequest(requestParams, rewards, context, onComplete, onOffersAvailableBase, onCanShowAdListener);
				}
			};
			fetchAdvertisingIdInfo(context1, onGaidFetchedListener);
			return;
		}

		sendOffersAvailableRequest(requestParams, rewards, context, onComplete, onOffersAvailableBase, onCanShowAdListener);
	}

	// Fetches the advertising id on a shared single-thread executor.
	private void fetchAdvertisingIdInfo(Context context, OnGaidFetchedListener onGaidFetchedListener) {
		Utils.assertRunningOnMainThread();
		FetchGAIDTask task = new FetchGAIDTask(context, new GaidResultListener(this, onGaidFetchedListener));
		DependencyHolder holder = DependencyHolder.getInstance();
		// Created lazily and stored on the DependencyHolder singleton so later fetches reuse the
		// same single background thread; the main-thread assertion above keeps this check-then-set
		// from running concurrently.
		if (holder.executorService == null) {
			holder.executorService = Executors.newSingleThreadExecutor();
		}
		task.executeOnExecutor(holder.executorService, new Void[0]);
	}

	/**
	 * Builds the offers-available body, in order: base fields, caller parameters, rewards,
	 * manifest permissions, preloaded offers and context. It then posts it and routes the outcome
	 * back through the handler to onComplete.
	 */
	private void sendOffersAvailableRequest(
			final Map<String, String> requestParams,
			final List<DraraTixReward> rewards,
			final String context,
			final OnComplete<OffersAvailableResponse> onComplete,
			final OnOffersAvailableBaseImpl onOffersAvailableBase,
			final DraraTixOfferHolder.OnCanShowAdListener onCanShowAdListener) {
		Utils.assertRunningOnMainThread();

		try {
			JSONObject body = getBaseQueryJsonBodyBuilder();
			// Checked only after the base body is built. On a null map nothing is sent and
			// onComplete is never called, so the caller gets no callback.
			if (requestParams == null) {
				DraraTixLog.e("Error setting up request parameters for request");
				return;
			}

			// Entries with null values are skipped. Caller keys are put after the base fields, so
			// they win on a clash: a "uid" entry replaces the helper's user id.
			for (Map.Entry<String, String> parameterPair : requestParams.entrySet()) {
				if (parameterPair.getValue() != null) {
					body.put(parameterPair.getKey(), parameterPair.getValue());
				}
			}

			if (rewards != null) {
				JSONArray array = new JSONArray();
				for (DraraTixReward r : rewards) {
					JSONObject obj = new JSONObject();
					if (r.title != null) {
						obj.put(PARAM_REWARDS_TITLE, r.title);
					}
					// Numeric reward fields are sent as strings; a reward without a title simply
					// omits that key.
					obj.put(PARAM_REWARDS_REWARD_ID, String.valueOf(r.rewardId));
					obj.put(PARAM_REWARDS_VALUE_IN_DOLLARS, String.valueOf(r.valueInDollars));
					obj.put(PARAM_REWARDS_MAX_QUANTITY, String.valueOf(r.maxQuantity));
					array.put(obj);
				}
				body.put(PARAM_REWARDS, array);
			}

			// If the package lookup fails, the body lacks the permissions key but the request is
			// still sent.
			try {
				List<String> permissionList = Utils.getPermissionsListedInAndroidManifest(DraraTixHelper.getContext());
				body.put(PARAM_PERMISSIONS, new JSONArray(permissionList));
			} catch (PackageManager.NameNotFoundException e) {
				DraraTixLog.d("Unable to get list of permissions from Android Manifest");
			}

			// Appends one object per non-null cache entry under preloaded_offers; the boolean
			// result is not needed here.
			addPreloadedOffers(body);
			if (context != null) {
				body.put(PARAM_CONTEXT, context);
			}

			DraraTixLog.d("Requesting offer with: " + DraraTixProperties.getBaseUrl() + "embedded_offers/offers_available_json" + body.toString());

			Call call = HttpRequest.createPost(DraraTixProperties.getBaseUrl() + "embedded_offers/offers_available_json", body);
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, final IOException e) {
					Utils.assertRunningOnBackgroundThread();
					DraraTixLog.e("Offers Available request failed.", e);

					handler.post(new Runnable() {
						@Override
						public void run() {
							// Status 0 tells the listener there was no HTTP response at all, only
							// a transport failure.
							onComplete.onFailure(0, e, onOffersAvailableBase, onCanShowAdListener);
						}
					});
				}

				@Override
				public void onResponse(Call call, final Response response) throws IOException {
					Utils.assertRunningOnBackgroundThread();
					// Read once up front, before the status check, because an OkHttp response body
					// can be consumed only once.
					final String responseBody = response.body().string();

					// Any non-2xx status becomes a failure carrying the HTTP code, with the status
					// message wrapped in an Exception.
					if (!response.isSuccessful()) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Exception e = new Exception(response.message());
								DraraTixLog.e("Offers Available response is NOT successful.", e);
								onComplete.onFailure(response.code(), e, onOffersAvailableBase, onCanShowAdListener);
							}
						});
						return;
					}

					try {
						// Parsing happens on the background thread. A malformed body is reported
						// as a client error with severity 4 and then delivered as a failure with
						// the real status, so a 200 with bad JSON reaches onFailure(200, ...).
						final OffersAvailableResponse offersResponse = OffersAvailableResponse.fromJson(responseBody);
						handler.post(new Runnable() {
							@Override
							public void run() {
								DraraTixLog.longDebugLog("Successfully received a response: " + responseBody);
								// The server settings are stored on the handler thread before
								// onSuccess runs, so the callback and any request it triggers
								// already use the new threshold and URLs.
								errorSeverityLevel = offersResponse.errorSeverityLevel;
								trackingUrl = offersResponse.trackingUrl;
								// The error endpoint is only replaced by a non-empty value;
								// otherwise the previous or default endpoint stays.
								if (offersResponse.errorReportingEndpoint != null && !TextUtils.isEmpty(offersResponse.errorReportingEndpoint)) {
									errorReportingEndpoint = offersResponse.errorReportingEndpoint;
								}
								onComplete.onSuccess(offersResponse, response, onOffersAvailableBase, onCanShowAdListener);
							}
						});
					} catch (final JSONException e) {
						DraraTixLog.e(e);
						sendClientError(DraraTixErrorType.HYPRErrorTypeJSONParsingFailure, "There was an error parsing the JSON object", 4);

						handler.post(new Runnable() {
							@Override
							public void run() {
								DraraTixLog.e("Offers Available response is NOT successful.", e);
								onComplete.onFailure(response.code(), e, onOffersAvailableBase, onCanShowAdListener);
							}
						});
					}
				}
			});

		} catch (JSONException e) {
			// A body-building JSONException goes to the assertion helper and no request is sent,
			// so onComplete is not called.
			Utils.assertThisShouldNeverBeCalled(e.getMessage());
		}
	}

	@Override
	public void
	sendTrackImpression(String trackingEndpoint, String offerId, String imageUrl, int width,  int height, int x, int y) {
		Utils.assertRunningOnMainThread();
		try {
			JSONObject body = getBaseQueryJsonBodyBuilder();
			if (offerId != null) {
				body.put(PARAM_OFFER, offerId);
			}
			if (imageUrl != null) {
				body.put(PARAM_IMAGE_URL, imageUrl);
				body.put(PARAM_IMAGE_WIDTH, Integer.toString(width));
				body.put(PARAM_IMAGE_HEIGHT, Integer.toString(height));
				body.put(PARAM_IMAGE_X, Integer.toString(x));
				body.put(PARAM_IMAGE_Y, Integer.toString(y));
			}
			// The target depends on whether an offers response has already replaced trackingUrl.
			Call call = HttpRequest.createPost(trackingUrl + trackingEndpoint, body);
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					DraraTixLog.e("Error sending tracking impression.", e);
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
				}
			});
		} catch (JSONException e) {
			Utils.assertThisShouldNeverBeCalled(e.getMessage());
		}
	}

	@Override
	public void sendTrackWebViewImpression(String url, String viewingId) {
		Utils.assertRunningOnMainThread();

		try {
			JSONObject body = getBaseQueryJsonBodyBuilder();
			body.put(PARAM_URL, url);
			body.put(PARAM_VIEWING_ID, viewingId);

			Call call = HttpRequest.createPost(DraraTixProperties.getBaseUrl() + "web_traffic_url_visits/create", body);
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					DraraTixLog.e("Error sending tracking webview impression.", e);
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					DraraTixLog.d("Successfully sent WebView impression pixel.");
				}
			});
		} catch (JSONException e) {
			Utils.assertThisShouldNeverBeCalled(e.getMessage());
		}
	}

	@Override
	public JSONObject getPlayerRequestBody(String offerId, String partnerCode, String rewardToken) {
		Utils.assertRunningOnMainThread();
		try {
			Map<String, String> requestInformation = DependencyHolder.getInstance().requiredRequestInfo.cloneRequiredInformation();

			JSONObject body = getBaseQueryJsonBodyBuilder();
			if (offerId != null) {
				// The body gets a prefixed id, so "123" is sent as "video-123", while the cache
				// lookup below uses the raw id.
				body.put(PARAM_OFFER, "video-" + offerId);
			}
			if (partnerCode != null) {
				body.put(PARAM_PARTNER_CODE, partnerCode);
			}
			if (rewardToken != null) {
				body.put(PARAM_REWARD_TOKEN, rewardToken);
			}

			Utils.assertRunningOnMainThread();
			Map<String, OfferCacheEntity> offerCacheMap = DependencyHolder.getInstance().preloadedRequestInfo.getOfferCacheMap();
			// Only this one offer's cache entry is added, with forOffersAvailable false, so its
			// XML tag is included only when the entry is flagged for relay to the catalog frame.
			if (offerCacheMap != null && offerCacheMap.size() > 0 && offerCacheMap.containsKey(offerId)) {
				OfferCacheEntity offerCacheEntity = offerCacheMap.get(offerId);
				if (offerCacheEntity != null) {
					addPreloadedOffer(body, offerId, offerCacheEntity, false);
				}
			}
			putAllParams(body, requestInformation);

			return body;
		} catch (JSONException e) {
			Utils.assertThisShouldNeverBeCalled(e.getMessage());
		}

		return null;
	}

	@Override
	public String getPlayerRequestBodyString(String offerId, String partnerCode, String rewardToken) {
		Utils.assertRunningOnMainThread();
		JSONObject playerRequestBody = getPlayerRequestBody(offerId, partnerCode, rewardToken);
		try {
			List<String> params = flattenQueryParams(null, playerRequestBody);
			return TextUtils.join("&", params);
		} catch (JSONException e) {
			Utils.assertThisShouldNeverBeCalled(e.getMessage());
		}

		return null;
	}

	/**
	 * Recursively turns JSON into name=value pairs using bracket notation. For example,
	 * {"a":{"b":1},"c":[2,3]} gives a[b]=1, c[]=2 and c[]=3, encoded by QueryStringPair. Top-level
	 * keys get no prefix because the first call passes a null name, and the order follows keys()
	 * iteration.
	 */
	private List<String> flattenQueryParams(String name, Object object) throws JSONException {
		List<String> params = new ArrayList<>();

		if (object instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) object;
			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Object data = jsonObject.get(key);

				if (name != null) {
					key = String.format("%s[%s]", name, key);
				}

				params.addAll(flattenQueryParams(key, data));
			}

		} else if (object instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) object;
			for (int i = 0; i < jsonArray.length(); i++) {
				String key = String.format("%s[]", name);
				Object data = jsonArray.get(i);

				params.addAll(flattenQueryParams(key, data));
			}
		} else {
			params.add(new QueryStringPair(name, String.valueOf(object)).getURLEncodedValueWithEncoding());
		}

		return params;
	}

	/**
	 * Shared starting point for every request body. It reads account ids from the DraraTixHelper
	 * singleton and device details from Build. It adds postal code, country code and location only
	 * when set, and carrier data only when the SIM is ready.
	 */
	public JSONObject getBaseQueryJsonBodyBuilder() throws JSONException {
		JSONObject body = new JSONObject();
		body.put(PARAM_DISTRIBUTORID, DraraTixHelper.getInstance().getDistributorId());
		body.put(PARAM_PROPERTYID, DraraTixHelper.getInstance().getPropertyId());
		body.put(PARAM_UID, DraraTixHelper.getInstance().getUserId());
		body.put(PARAM_MSDKV, "100");
		body.put(PARAM_DEVICE_OS_VERSION, Build.VERSION.RELEASE);
		body.put(PARAM_DEVICE_TYPE, "android");
		body.put(PARAM_DEVICE_MODEL, Build.MODEL);
		body.put(PARAM_CONNECTION_TYPE, DraraTixConnection.getInstance().getConnectionTypeForRequest(DraraTixHelper.getContext()));
		body.put(PARAM_BUNDLE_ID, DraraTixHelper.getContext().getPackageName());
		body.put(PARAM_SUPPORTS_MULTIWINDOW, Utils.doesAppSupportMultiWindow(DraraTixHelper.getContext()));

		if (DraraTixHelper.getInstance().postalCode != null) {
			body.put(PARAM_POSTALCODE, DraraTixHelper.getInstance().postalCode);
		}

		if (DraraTixHelper.getInstance().countryCode != null) {
			body.put(PARAM_COUNTRYCODE, DraraTixHelper.getInstance().countryCode);
		}

		if (DraraTixHelper.getInstance().location != null) {
			body.put(PARAM_LATITUDE, Double.toString(DraraTixHelper.getInstance().location.getLatitude()));
			body.put(PARAM_LONGITUDE, Double.toString(DraraTixHelper.getInstance().location.getLongitude()));
		}

		// Exactly one device identifier is sent: the gaid with its opt-out flag, or androidId when
		// no gaid is known.
		if (gaid != null) {
			body.put(PARAM_GAID, gaid);
			body.put(PARAM_AD_ID_OPTED_OUT, String.valueOf(adIdOptedOut));
		} else {
			body.put(PARAM_ANDROID_ID, androidId);
		}

		if (DependencyHolder.getInstance().getTelephoneManager().getSimState() == TelephonyManager.SIM_STATE_READY) {
			String carrierName = DependencyHolder.getInstance().getTelephoneManager().getNetworkOperatorName();
			String networkCode = DependencyHolder.getInstance().getTelephoneManager().getNetworkOperator();
			String mcc = null;
			String mnc = null;
			// The operator string is split after three characters, so "310260" gives mcc "310" and
			// mnc "260". When it is empty both stay null, and putting null removes those keys from
			// carrier_data.
			if (!TextUtils.isEmpty(networkCode)) {
				mcc = networkCode.substring(0, 3);
				mnc = networkCode.substring(3);
			}
			String radioType;
			int networkType = DependencyHolder.getInstance().getTelephoneManager().getNetworkType();
			// Any network type not listed here, such as newer radio types, is reported as
			// "UNKNOWN".
			switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					radioType = "CDMA - 1xRTT";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					radioType = "CDMA";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					radioType = "EDGE";
					break;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					radioType = "CDMA - eHRPD";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					radioType = "CDMA - EvDo rev. 0";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					radioType = "CDMA - EvDo rev. A";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					radioType = "CDMA - EvDo rev. B";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					radioType = "GPRS";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					radioType = "HSDPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					radioType = "HSPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					radioType = "HSPA+";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					radioType = "HSUPA";
					break;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					radioType = "iDEN";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					radioType = "LTE";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					radioType = "UMTS";
					break;
				default:
					radioType = "UNKNOWN";
			}

			JSONObject carrierData = new JSONObject();

			carrierData.put(PARAM_CARRIER_DATA_NAME, carrierName);

			carrierData.put(PARAM_CARRIER_DATA_MCC, mcc);
			carrierData.put(PARAM_CARRIER_DATA_MNC, mnc);
			carrierData.put(PARAM_CARRIER_DATA_TYPE, radioType);

			body.put(PARAM_CARRIER_DATA, carrierData);
		}

		return body;
	}

	@Override
	public void sendClientError(DraraTixErrorType errorType, String errorMessage, int severityLevel) {
		String errorReportingEndpoint = this.errorReportingEndpoint;
		String lastLogMessages = DraraTixLog.getLoggedMessages();

		if (DraraTixHelper.getInstance() == null || severityLevel < this.errorSeverityLevel ) {
			return;
		}

		// A null message is sent as the literal text "null".
		if (errorMessage == null) {
			errorMessage = "null";
		}

		JSONObject body;
		try {
			body = getBaseQueryJsonBodyBuilder();
			body.put("errorMessage", errorMessage);
			// The error type is sent as its enum ordinal, so reordering the DraraTixErrorType
			// constants changes the keys the server receives.
			body.put("errorTypeKey", Integer.toString(errorType.ordinal()));
			body.put("value", lastLogMessages);
		} catch (final JSONException e) {
			Utils.assertThisShouldNeverBeCalled(e.getMessage());
			return;
		}

		Call call = HttpRequest.createPost(errorReportingEndpoint, body);
		call.enqueue(new ClientErrorUploadCallback(this));
	}

	@Override
	public void sendOfferCompletionRequest(String viewingId,
										   String rewardToken,
										   String hasReward,
										   String uid,
										   String request_id,
										   final OnComplete<Boolean> listener) {
		// Returns without calling the listener when the helper instance is missing.
		if (DraraTixHelper.getInstance() == null) {
			return;
		}

		JSONObject body;
		try {
			body = getBaseQueryJsonBodyBuilder();
			body.put(PARAM_UID, viewingId);
			body.put(PARAM_REWARD_TOKEN, rewardToken);
			body.put("token", hasReward);
			body.put(PARAM_VIEWING_ID, uid);
			body.put("distributorId", request_id);
		} catch (JSONException e) {
			Utils.assertThisShouldNeverBeCalled(e.getMessage());
			return;
		}

		Call call = HttpRequest.createPost(DraraTixProperties.getBaseUrl() + "/offer_completion/complete", body);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				DraraTixLog.e(e.getMessage(), e);
				listener.onFailure(0, e, null, null);
			}

			@Override
			public void onResponse(Call call, final Response response) throws IOException {
				if (response.isSuccessful()) {
					DraraTixLog.d("Successfully sent offer completion request");
					// A 202 still counts as success for the listener, but it is also reported as a
					// client error with severity 5.
					if (response.code() == 202) {
						sendClientError(DraraTixErrorType.HYPRErrorTypePostOfferQuestionsNotSupported, "202 response from offer completion request.", 5);
					}
					listener.onSuccess(true, response, null, null);
				} else {
					DraraTixLog.e("Failed to make http request. response: " + response.toString());
					listener.onFailure(response.code(), new Exception(response.message()), null, null);
				}
			}
		});
	}

	/**
	 * Returns true whenever the cache map is non-empty, even if every entry is null and nothing
	 * was added.
	 */
	private static boolean addPreloadedOffers(JSONObject body) {
		Utils.assertRunningOnMainThread();
		Map<String, OfferCacheEntity> offerCacheMap = DependencyHolder.getInstance().preloadedRequestInfo.getOfferCacheMap();
		if (offerCacheMap != null && offerCacheMap.size() > 0) {
			for(Map.Entry<String, OfferCacheEntity> entry : offerCacheMap.entrySet()) {
				OfferCacheEntity offerCacheEntity = entry.getValue();
				if(offerCacheEntity != null) {
					addPreloadedOffer(body, entry.getKey(), offerCacheEntity, true);
				}
			}
			return true;
		}

		return false;
	}

	/**
	 * Builds one offer's cache report and appends it to the body's preloaded_offers array,
	 * creating the array if needed. Counts and flags are sent as strings, with 1 or 0 for
	 * booleans. forOffersAvailable chooses which relay flag decides whether the VAST XML is
	 * included.
	 */
	private static void addPreloadedOffer(JSONObject body, String offerId, OfferCacheEntity cacheData, boolean forOffersAvailable) {
		Utils.assertRunningOnMainThread();
		JSONObject offerObj = new JSONObject();
		try {
			offerObj.put(PARAM_PRELOADED_OFFERS_IDENTIFIER, offerId);
			offerObj.put(PARAM_PRELOADED_OFFERS_PARSED, Integer.toString(cacheData.isParsed() ? 1 : 0));
			offerObj.put(PARAM_PRELOADED_OFFERS_TAG_DOWNLOAD_FAILURES, Integer.toString(cacheData.getTagDownloadFailures()));

			// Parse failures are reported only when no tag download failed.
			if(cacheData.getTagDownloadFailures() == 0) {
				offerObj.put(PARAM_PRELOADED_OFFERS_TAG_PARSE_FAILURES, Integer.toString(cacheData.getTagParseFailures()));
			}
			if (cacheData.getVideoDuration() != 0) { //0 means that the duration is not dynamic
				// Milliseconds are truncated to whole seconds, so 15500 ms is sent as "15".
				offerObj.put(PARAM_PRELOADED_OFFERS_VIDEO_DURATION, Long.toString(TimeUnit.MILLISECONDS.toSeconds(cacheData.getVideoDuration())));
			}
			if (cacheData.getSkipOffset() != 0) {
				offerObj.put(PARAM_PRELOADED_OFFERS_VIDEO_SKIP_SECONDS, Long.toString(TimeUnit.MILLISECONDS.toSeconds(cacheData.getSkipOffset())));
			}
			if (cacheData.getClickThroughUrl() != null) {
				offerObj.put(PARAM_PRELOADED_OFFERS_CLICK_THROUGH_URL, cacheData.getClickThroughUrl());
			}
			if (cacheData.getVastVideoTracking() != null && cacheData.getVastVideoTracking().clicks != null && cacheData.getVastVideoTracking().clicks.size() > 0) {
				JSONArray clickTrackingArray = new JSONArray(cacheData.getVastVideoTracking().clicks);
				offerObj.put(PARAM_PRELOADED_OFFERS_CLICK_TRACKING_URL, clickTrackingArray);
			}
			if (cacheData.getVastXmlTag() != null
					&& (forOffersAvailable && cacheData.isRelayForOffersAvailable() || !forOffersAvailable && cacheData.isRelayForCatalogFrame())) {
				offerObj.put(PARAM_PRELOADED_OFFERS_XML_TAG, cacheData.getVastXmlTag());
			}
			// The main asset is looked up by the entry's asset key. Parse date, completion and
			// failure counts are sent only for parsed entries, and size and cache date only when
			// caching completed.
			AssetCacheEntity cachedVideoData = (AssetCacheEntity) DependencyHolder.getInstance().preloadedRequestInfo.getAssetCacheMap().get(cacheData.getAssetKey());
			if (cachedVideoData != null) {
				if (cacheData.isParsed()) {
					offerObj.put(PARAM_PRELOADED_OFFERS_LAST_PARSE_DATE, cacheData.getLastParseDate());
					offerObj.put(PARAM_PRELOADED_OFFERS_ASSET_COMPLETE, Integer.toString(cachedVideoData.isCacheComplete() ? 1 : 0));
					offerObj.put(PARAM_PRELOADED_OFFERS_ASSET_CACHING_FAILURES, Integer.toString(cachedVideoData.getAssetCachingFailures()));
				}
				if (cachedVideoData.isCacheComplete()) {
					offerObj.put(PARAM_PRELOADED_OFFERS_ASSET_SIZE, Long.toString(cachedVideoData.getLength()));
					offerObj.put(PARAM_PRELOADED_OFFERS_LAST_CACHE_DATE, cachedVideoData.getLastCacheDate());
				}
			}

			// Assets whose keys are missing from the asset cache are skipped, so cached_assets can
			// be shorter than the key list or empty.
			if(cacheData.isReportCachedAssets()) {
				JSONArray cachedAssets = new JSONArray();
				List<String> assetKeysList = cacheData.getAssetKeys();
				for (String assetKey : assetKeysList) {
					JSONObject asset = new JSONObject();
					AssetCacheEntity cachedAsset = (AssetCacheEntity) DependencyHolder.getInstance().preloadedRequestInfo.getAssetCacheMap().get(assetKey);
					if (cachedAsset == null) {
						continue;
					}
					asset.put(PARAM_PRELOADED_OFFERS_CACHED_ASSETS_KEY, assetKey);
					asset.put(PARAM_PRELOADED_OFFERS_CACHED_ASSETS_URL, cachedAsset.getAssetUrl());
					asset.put(PARAM_PRELOADED_OFFERS_CACHED_ASSETS_SIZE, Long.toString(cachedAsset.getLength()));
					asset.put(PARAM_PRELOADED_OFFERS_CACHED_ASSETS_COMPLETE, Integer.toString(cachedAsset.isCacheComplete() ? 1 : 0));
					asset.put(PARAM_PRELOADED_OFFERS_CACHED_ASSETS_CACHING_FAILURE, Integer.toString(cachedAsset.getAssetCachingFailures()));
					cachedAssets.put(asset);
				}
				offerObj.put(PARAM_PRELOADED_OFFERS_CACHED_ASSETS, cachedAssets);
			}

			// optJSONArray returns null when the key is absent, so the first offer creates the
			// array and later offers append to it.
			JSONArray oldArray = body.optJSONArray(PARAM_PRELOADED_OFFERS);
			if(oldArray == null) {
				oldArray = new JSONArray();
			}
			oldArray.put(offerObj);
			body.put(PARAM_PRELOADED_OFFERS, oldArray);
		} catch (JSONException e) {
			Utils.assertThisShouldNeverBeCalled(e.getMessage());
		}
	}

	/**
	 * Copies non-null entries into the body; existing keys are overwritten.
	 */
	private static void putAllParams (JSONObject body, Map<String, String> requestInformation) throws JSONException {
		for (Map.Entry<String, String> parameterPair : requestInformation.entrySet()) {
			if (parameterPair.getValue() != null) {
				body.put(parameterPair.getKey(), parameterPair.getValue());
			}
		}
	}

	/**
	 * Called once an advertising id fetch finishes, whether or not an id was found.
	 */
	public interface OnGaidFetchedListener {
		void onGaidFetched();
	}

	/**
	 * Result handler for client error uploads; it only logs the outcome and never retries.
	 */
	static final class ClientErrorUploadCallback implements Callback {
		final ApiHelperImpl apiHelper;

		ClientErrorUploadCallback(final ApiHelperImpl apiHelper) {
			this.apiHelper = apiHelper;
		}

		@Override
		public final void onFailure(final Call call, final IOException e) {
			DraraTixLog.e(e.getMessage(), e);
		}

		@Override
		public final void onResponse(final Call call, final Response response) throws IOException {
			// Closing first releases the connection; isSuccessful reads the status code, which is
			// already known, so the check still works after closing.
			response.close();
			if (response.isSuccessful()) {
				DraraTixLog.d("Successfully sent client error captures");
				return;
			}
			DraraTixLog.e(new StringBuilder("Failed to make http request. response: ")
					.append(response.toString()).toString());
		}
	}

	/**
	 * Receives the fetch result on the main thread, stores it on the helper, then resumes the
	 * waiting request.
	 */
	static final class GaidResultListener implements FetchGAIDTask.FetchGAIDListener {
		final ApiHelperImpl.OnGaidFetchedListener listener;
		final ApiHelperImpl apiHelper;

		GaidResultListener(final ApiHelperImpl apiHelper,
						final ApiHelperImpl.OnGaidFetchedListener listener) {
			this.apiHelper = apiHelper;
			this.listener = listener;
		}

		@Override
		public final void onResult(final String gaid, final boolean limitAdTracking) {
			Utils.assertRunningOnMainThread();

			// A null id clears gaid, so later bodies fall back to android_id.
			if (gaid != null) {
				apiHelper.gaid = gaid;
				apiHelper.limitAdTracking = limitAdTracking;
			} else {
				apiHelper.gaid = null;
			}

			// Runs in both branches, so a pending requestOffers always proceeds even when no
			// advertising id was found.
			this.listener.onGaidFetched();
		}
	}
}
