/*
 * Builds and sends the SDK's HTTP calls: offer requests, tracking pings, client-error reports and
 * offer player URLs, all carrying the same device, user and location fields read from
 * DraraTixHelper. An offers request first makes sure the advertising id lookup has run once. It
 * then posts a form with the rewards and a summary of each cached offer, and hands the parsed
 * response back on the main thread. The singleton holds the advertising id, its opt-out flag and a
 * fetched flag that every request reads; requests send the advertising id when one is stored and
 * the Android id otherwise. The request and URL methods, except sendClientError, assert they run
 * on the main thread.
 */
package com.draratix.android.sdk.utility;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.DraraTixReward;
import com.draratix.android.sdk.api.data.AssetCacheEntity;
import com.draratix.android.sdk.api.data.ImmutableList;
import com.draratix.android.sdk.api.data.OfferCacheEntity;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ApiHelper implements IApiHelper {
	/**
	 * Called once the advertising id lookup has finished or been skipped; requestOffers uses it to
	 * send the request it held back.
	 */
	public interface OnGaidFetchedListener {
		public void onGaidFetched();
	}

	private static ApiHelper instance;

	public static final String IMPRESSION_TYPE_USER_INFO = "userInfo";
	public static final String IMPRESSION_TYPE_OFFER_IMPRESSION_ATTEMPT = "offerImpressionAttempt";
	public static final String INVENTORY_CHECK = "inventoryCheck";
	public static final String USER_INFO_SUBMISSION = "userInfoSubmission";
	public static final String START = "start";
	public static final String POST_VIEW_RECHECK = "postViewRecheck";
	public static final String POST_CACHE_REFRESH = "postCacheRefresh";

	public static final String PARAM_LONGITUDE = "longitude";
	public static final String PARAM_LATITUDE = "latitude";
	public static final String PARAM_COUNTRYCODE = "countrycode";
	public static final String PARAM_POSTALCODE = "postalcode";
	public static final String PARAM_DISTRIBUTORID = "distributorid";
	public static final String PARAM_PROPERTYID = "propertyid";
	public static final String PARAM_GAID = "gaid";
	public static final String PARAM_AD_ID_OPTED_OUT = "ad_id_opted_out";
	public static final String PARAM_ANDROID_ID = "android_id";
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
	/**
	 * Keys ending in [] are added once per reward or per cached offer, so one form can hold the
	 * same key several times in sequence.
	 */
	public static final String PARAM_REWARDS_TITLE = "rewards[][title]";
	public static final String PARAM_REWARDS_REWARD_ID = "rewards[][reward_id]";
	public static final String PARAM_REWARDS_VALUE_IN_DOLLARS = "rewards[][value_in_dollars]";
	public static final String PARAM_REWARDS_MAX_QUANTITY = "rewards[][max_quantity]";
	public static final String PARAM_BUNDLE_ID = "bundle_id";
	public static final String PARAM_PRELOADED_OFFERS_IDENTIFIER = "preloaded_offers[][identifier]";
	public static final String PARAM_PRELOADED_OFFERS_PARSED = "preloaded_offers[][parsed]";
	public static final String PARAM_PRELOADED_OFFERS_TAG_DOWNLOAD_FAILURES = "preloaded_offers[][tag_download_failures]";
	public static final String PARAM_PRELOADED_OFFERS_LAST_PARSE_DATE = "preloaded_offers[][last_parse_date]";
	public static final String PARAM_PRELOADED_OFFERS_TAG_PARSE_FAILURES = "preloaded_offers[][tag_parse_failures]";
	public static final String PARAM_PRELOADED_OFFERS_ASSET_COMPLETE = "preloaded_offers[][asset_complete]";
	public static final String PARAM_PRELOADED_OFFERS_ASSET_CACHING_FAILURES = "preloaded_offers[][asset_caching_failures]";
	public static final String PARAM_PRELOADED_OFFERS_ASSET_SIZE = "preloaded_offers[][asset_size]";
	public static final String PARAM_PRELOADED_OFFERS_LAST_CACHE_DATE = "preloaded_offers[][last_cache_date]";

	public static final String POST_VIEW_OFFER_ID_HASH = "post_view_offer_id_hash";
	public static final String POST_VIEW_VIEWING_ID = "post_view_viewing_id";

	/**
	 * Configured in the constructor and shared by every response parse; getGson exposes the same
	 * instance.
	 */
	private final Gson gson;

	// guarded by synchronized accessors
	private boolean optedOutGaid = false;
	// guarded by synchronized accessors
	private String gaid;
	/**
	 * Not synchronized like the two fields above; it is read and written only through accessors
	 * that assert the main thread.
	 */
	private boolean gaidFetched = false;

	/**
	 * Bound to the main looper, so callbacks posted through it leave OkHttp's worker thread and
	 * run on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * private since it's a singleton
	 */
	private ApiHelper() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Values typed as ImmutableList are handled by ImmutableList.Serializer instead of Gson's
		// reflective default.
		gsonBuilder.registerTypeAdapter(ImmutableList.class, new ImmutableList.Serializer());
		gson = gsonBuilder.create();
	}

	/**
	 * @return the Gson instance used to parse responses
	 */
	public Gson getGson() {
		return gson;
	}

	/**
	 * Creates the instance lazily; synchronized so two threads calling first get the same object.
	 * After reset() the next call builds a fresh one with no advertising id and gaidFetched false.
	 */
	public static synchronized ApiHelper getInstance() {
		if (instance == null) {
			instance = new ApiHelper();
		}
		return instance;

	}

	/**
	 * The first call runs the advertising id lookup and sends the request from its listener; later
	 * calls, once gaidFetched is true, send at once.
	 */
	@Override
	public void requestOffers(final Map<String, String> params, final List<DraraTixReward> rewards, final String requestContext,
	                          final String postViewOfferIdHash, final String postViewViewingId, final OnComplete<OffersAvailableResponse> onComplete) {
		Utils.assertRunningOnMainThread();

		// These keys are written into the caller's map, so they stay in it after the call.
		if (postViewOfferIdHash != null) {
			params.put(POST_VIEW_OFFER_ID_HASH, postViewOfferIdHash);
		}

		if (postViewViewingId != null) {
			params.put(POST_VIEW_VIEWING_ID, postViewViewingId);
		}

		if (getGaidFetched()) {
			postOffersRequest(params, rewards, requestContext, onComplete);
		} else {
			// Marks the lookup done before posting, so every later requestOffers skips straight to
			// postOffersRequest.
			final OnGaidFetchedListener listener = new OnGaidFetchedListener() {

				@Override
				public void onGaidFetched() {
					setGaidFetched(true);
					postOffersRequest(params, rewards, requestContext, onComplete);
				}
			};

			Utils.assertRunningOnMainThread();

			// checks if google play services in dependencies
			try {
				// The lookup task is started only when the advertising id client class can be
				// loaded at runtime.
				Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			} catch (ClassNotFoundException e) {
				// doesn't have google play services so continue gracefully
				DraraTixLog.i("Doesn't have google play services in dependencies. " + e);
				// With no lookup possible the id is cleared and the request goes out at once, so
				// buildFormBuilder sends android_id instead of gaid.
				setGaid(null);
				listener.onGaidFetched();
				return;
			}

			FetchGAIDTask fetchGAIDTask = new FetchGAIDTask(DraraTixHelper.getContext(),
					new GaidFetchedCallback(ApiHelper.this, listener));
			// Each lookup gets its own single-thread executor. Because gaidFetched is set only
			// when a lookup finishes, two calls made before the first one finishes each start a
			// lookup.
			Executor executor = Executors.newSingleThreadExecutor();
			fetchGAIDTask.executeOnExecutor(executor);
		}
	}

	/**
	 * Form fields are added in this order: the common fields, the params entries, the rewards, the
	 * cached offer summaries, then context. The result or error always reaches onComplete on the
	 * main thread.
	 */
	private void postOffersRequest(final Map<String, String> params, final List<DraraTixReward> rewards, final String requestContext, final OnComplete<OffersAvailableResponse> onComplete) {
		Utils.assertRunningOnMainThread();

		FormEncodingBuilder builder = buildFormBuilder();

		if (null != params) {
			for(Map.Entry<String, String> param : params.entrySet()) {
				// Entries with a null value are left out of the form.
				if(null != param.getValue()) {
					builder.add(param.getKey(), param.getValue());
				}
			}

			if (null != rewards) {
				for(DraraTixReward reward : rewards) {
					// A reward adds up to four fields; a null title drops only the title field,
					// while id, value and max quantity are always sent.
					if(null !=  reward.getTitle())
						builder.add(PARAM_REWARDS_TITLE, reward.getTitle());
					builder.add(PARAM_REWARDS_REWARD_ID, String.valueOf(reward.getRewardId()));
					builder.add(PARAM_REWARDS_VALUE_IN_DOLLARS, String.valueOf(reward.getValueInDollars()));
					builder.add(PARAM_REWARDS_MAX_QUANTITY, String.valueOf(reward.getMaxQuanity()));
				}
			}

			// Each non-null cache entry is turned into its own ordered field map, keyed by the
			// cache map key.
			Map<String, OfferCacheEntity> cacheMap = CacheManager.getInstance().getOfferCacheMap();
			List<LinkedHashMap<String, String>> preloadedOffers = null;
			if (null != cacheMap && cacheMap.size() > 0) {
				preloadedOffers = new ArrayList<LinkedHashMap<String, String>>();
				for(Map.Entry<String, OfferCacheEntity> offer : cacheMap.entrySet()) {
					OfferCacheEntity offerCache = offer.getValue();
					if (null != offerCache) {
						LinkedHashMap<String, String> offerParams = buildPreloadedOfferParams(offer.getKey(), offerCache);
						preloadedOffers.add(offerParams);
					}
				}
			}

			if (null != preloadedOffers) {
				// Each offer's map is copied whole before the next one begins, so one offer's
				// fields stay together in the form.
				for(LinkedHashMap<String, String> preloadedOfferMap : preloadedOffers) {
					for(Map.Entry<String, String> preloadedOffer : preloadedOfferMap.entrySet()) {
						builder.add(preloadedOffer.getKey(), preloadedOffer.getValue());
					}
				}
			}

			if(null != requestContext) {
				builder.add(PARAM_CONTEXT, requestContext);
			}

			// Logs the full encoded form body at debug level.
			DraraTixLog.d("Requesting offer with: " + "https://api.example/embedded_offers/offers_available_json" + Utils.bodyToString(builder.build()));
			HttpRequest.createPost("https://api.example/embedded_offers/offers_available_json", builder)
					.enqueue(new Callback() {

				@Override
				public void onFailure(Request request, final IOException e) {
					// OkHttp calls back on a worker thread; every outcome below is posted through
					// handler so onComplete runs on the main thread.
					Utils.assertRunningOnBackgroundThread();

					DraraTixLog.e("Offers Available request failed.", e);

					handler.post(new Runnable() {

						@Override
						public void run() {
							// Status 0 marks a transport failure that produced no HTTP response.
							onComplete.onFailure(0, e);
						}
					});
				}

				@Override
				public void onResponse(final Response response) throws IOException {
					Utils.assertRunningOnBackgroundThread();

					// The body is read before the status check. string() reads the whole body and
					// closes it, so both branches release the connection.
					final String body = response.body().string();
					if (!response.isSuccessful()) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								Exception exception = new Exception(response.message());
								DraraTixLog.e("Offers Available response is NOT successful.", exception);
								// Non-2xx responses report their HTTP status, for example 404,
								// with the status message as the exception text.
								onComplete.onFailure(response.code(), exception);
							}
						});

						return;

					}
					try {
						final OffersAvailableResponse offersResponse = gson.fromJson(body, OffersAvailableResponse.class);
						handler.post(new Runnable() {

							@Override
							public void run() {

								DraraTixLog.longDebugLog("Successfully received a response: " + body);
								onComplete.onSuccess(offersResponse, response);
							}
						});
					} catch (final JsonSyntaxException e) {
						DraraTixLog.e(e);
						handler.post(new Runnable() {

							@Override
							public void run() {
								// A body that is not valid JSON is reported with the response's
								// own status, for example 200, together with the parse exception.
								onComplete.onFailure(response.code(), e);
							}
						});
					}
				}
			});
		} else {
			DraraTixLog.d("Error setting up request parameters for request");
		}
	}

	@Override
	public void sendTrackImpression(String trackingId, String offerId, String imageUrl, int imageWidth, int imageHeight, int imageX, int imageY) {
		Utils.assertRunningOnMainThread();

		FormEncodingBuilder builder = buildFormBuilder();
		if (offerId != null) {
			builder.add(PARAM_OFFER, offerId);
		}

		if (imageUrl != null) {
			builder.add(PARAM_IMAGE_URL, imageUrl);
			builder.add(PARAM_IMAGE_WIDTH, Integer.toString(imageWidth));
			builder.add(PARAM_IMAGE_HEIGHT, Integer.toString(imageHeight));
			builder.add(PARAM_IMAGE_X, Integer.toString(imageX));
			builder.add(PARAM_IMAGE_Y, Integer.toString(imageY));
		}

		HttpRequest.createPost("https://api.example/trackings/" + trackingId, builder)
				.enqueue(new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				DraraTixLog.e("Error sending tracking impression.", e);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// The body is closed to release the connection; the response content is not used.
				response.body().close();
			}
		});
	}

	@Override
	public void sendTrackWebViewImpression(String url, String viewingID) {
		Utils.assertRunningOnMainThread();

		FormEncodingBuilder builder = buildFormBuilder();
		builder.add(PARAM_URL, url);
		builder.add(PARAM_VIEWING_ID, viewingID);

		HttpRequest.createPost("https://api.example/web_traffic_url_visits/create", builder)
				.enqueue(new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				DraraTixLog.e("Error sending tracking webview impression.", e);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				response.body().close();
			}
		});
	}

	@Override
	public String getOfferPlayerVastUrl(String offerId, String partnerCode, String rewardToken) {
		Utils.assertRunningOnMainThread();

		Map<String, String> offerParams = DraraTixOfferHolder.getInstance().copyRequiredInformation();
		String assetArchiveIdentifier = offerId;

		Map<String, OfferCacheEntity> cacheMap = CacheManager.getInstance().getOfferCacheMap();
		LinkedHashMap<String, String> preloadedOffers = new LinkedHashMap<String, String>(0);
		if (null != cacheMap && cacheMap.size() > 0) {
			if (cacheMap.containsKey(assetArchiveIdentifier)) {
				OfferCacheEntity offerCacheEntity = cacheMap.get(assetArchiveIdentifier);
				if (null != offerCacheEntity) {
					preloadedOffers = buildPreloadedOfferParams(assetArchiveIdentifier, offerCacheEntity);
				}
			}
		} else {
			preloadedOffers = new LinkedHashMap<String, String>(0);
		}

		return getOfferPlayerUrl(offerParams, preloadedOffers, offerId, partnerCode, rewardToken);
	}

	@Override
	public String getOfferPlayerUrl(String offerId, String partnerCode, String rewardToken) {
		Utils.assertRunningOnMainThread();

		Map<String, String> offerParams = DraraTixOfferHolder.getInstance().copyRequiredInformation();
		Map<String, String> extraParams = new HashMap<String, String>(0);
		return getOfferPlayerUrl(offerParams, extraParams, offerId, partnerCode, rewardToken);
	}

	@Override
	public String getOfferPlayerUrl(Map<String, String> offerInfo, Map<String, String> extraParams, String offerId, String partnerCode, String rewardToken) {
		Utils.assertRunningOnMainThread();

		StringBuilder builder = new StringBuilder();
		builder.append("https://api.example/")
			.append("embedded_offers/player").append("?");

		// The offer id is sent with a prefix, so offerId "42" becomes offer=video-42.
		Uri.Builder uriBuilder = new Uri.Builder()
				.appendQueryParameter(PARAM_OFFER, "video-" + offerId)
				.appendQueryParameter(PARAM_PARTNER_CODE, partnerCode)
				.appendQueryParameter(PARAM_REWARD_TOKEN, rewardToken)
				.appendQueryParameter(PARAM_MSDKV, "56");

		Utils.assertRunningOnMainThread();

		DraraTixHelper draraTixHelper = DraraTixHelper.getInstance();

		// HashMap iteration order is unspecified, so the order of these keys in the query can
		// vary.
		Map<String, String> info = new HashMap<String, String>();
		info.put(PARAM_DISTRIBUTORID, draraTixHelper.getDistributorId());
		info.put(PARAM_PROPERTYID, draraTixHelper.getPropertyId());
		info.put(PARAM_UID, draraTixHelper.getUserId());
		info.put(PARAM_MSDKV, "56");
		info.put(PARAM_DEVICE_OS_VERSION, android.os.Build.VERSION.RELEASE);
		info.put(PARAM_DEVICE_TYPE, "android");
		info.put(PARAM_DEVICE_MODEL, android.os.Build.MODEL);
		info.put(PARAM_CONNECTION_TYPE, DraraTixConnection.getInstance().getConnectionTypeForRequest(DraraTixHelper.getContext()));
		info.put(PARAM_BUNDLE_ID, DraraTixHelper.getContext().getPackageName());

		Utils.assertRunningOnMainThread();

		DraraTixHelper helper = DraraTixHelper.getInstance();
		// A current postal code wins over an entered one; if both are null no postal code is sent.
		if (helper.getCurrentPostalCode() != null) {
			info.put(PARAM_POSTALCODE, helper.getCurrentPostalCode());
		} else if (helper.getEnteredPostalCode() != null) {
			info.put(PARAM_POSTALCODE, helper.getEnteredPostalCode());
		}

		if (helper.getCurrentCountryCode() != null) {
			info.put(PARAM_COUNTRYCODE, helper.getCurrentCountryCode());
		}

		if (helper.getCurrentLocation() != null) {
			info.put(PARAM_LATITUDE, Double.toString(helper.getCurrentLocation().getLatitude()));
			info.put(PARAM_LONGITUDE, Double.toString(helper.getCurrentLocation().getLongitude()));
		}

		// Exactly one identity is sent: gaid with its opt-out flag when an id is stored, otherwise
		// android_id.
		if (getGaid() != null) {
			info.put(PARAM_GAID, getGaid());
			info.put(PARAM_AD_ID_OPTED_OUT, String.valueOf(isOptedOutGaid()));
		} else {
			info.put(PARAM_ANDROID_ID, draraTixHelper.getAndroidId());
		}

		for(String key : info.keySet()) {
			uriBuilder.appendQueryParameter(key, info.get(key));
		}

		for(String key : offerInfo.keySet()) {
			uriBuilder.appendQueryParameter(key, offerInfo.get(key));
		}

		// appendQueryParameter adds rather than replaces, so a key present in more than one group
		// appears more than once in the query.
		for(Map.Entry<String, String> param : extraParams.entrySet()) {
			uriBuilder.appendQueryParameter(param.getKey(), param.getValue());
		}

		// getEncodedQuery returns the percent-encoded query, which is appended after the "?"
		// already in builder.
		builder.append(uriBuilder.build().getEncodedQuery());
		return builder.toString();
	}

	/**
	 * Starts every form with the fields shared by all posts. Device values are read from
	 * android.os.Build and connection and location values from DraraTixHelper at the moment of the
	 * call.
	 */
	private FormEncodingBuilder buildFormBuilder() {
		DraraTixHelper draraTixHelper = DraraTixHelper.getInstance();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add(PARAM_DISTRIBUTORID, draraTixHelper.getDistributorId());
		builder.add(PARAM_UID, draraTixHelper.getUserId());
		builder.add(PARAM_MSDKV, "56");
		builder.add(PARAM_DEVICE_OS_VERSION, android.os.Build.VERSION.RELEASE);
		builder.add(PARAM_DEVICE_TYPE, "android");
		builder.add(PARAM_DEVICE_MODEL, android.os.Build.MODEL);
		builder.add(PARAM_CONNECTION_TYPE, DraraTixConnection.getInstance().getConnectionTypeForRequest(DraraTixHelper.getContext()));
		builder.add(PARAM_PROPERTYID, draraTixHelper.getPropertyId());
		builder.add(PARAM_BUNDLE_ID, DraraTixHelper.getContext().getPackageName());

		DraraTixHelper helper = DraraTixHelper.getInstance();
		if (helper.getCurrentPostalCode() != null) {
			builder.add(PARAM_POSTALCODE, helper.getCurrentPostalCode());
		} else if (helper.getEnteredPostalCode() != null) {
			builder.add(PARAM_POSTALCODE, helper.getEnteredPostalCode());
		}

		if (helper.getCurrentCountryCode() != null) {
			builder.add(PARAM_COUNTRYCODE, helper.getCurrentCountryCode());
		}

		if (helper.getCurrentLocation() != null) {
			builder.add(PARAM_LATITUDE, Double.toString(helper.getCurrentLocation().getLatitude()));
			builder.add(PARAM_LONGITUDE, Double.toString(helper.getCurrentLocation().getLongitude()));
		}

		// If no advertising id is stored, for example before the lookup or when it found none,
		// android_id is sent and ad_id_opted_out is left out.
		if (getGaid() != null) {
			builder.add(PARAM_GAID, getGaid());
			builder.add(PARAM_AD_ID_OPTED_OUT, String.valueOf(isOptedOutGaid()));
		} else {
			builder.add(PARAM_ANDROID_ID, draraTixHelper.getAndroidId());
		}

		return builder;
	}

	@Override
	public void sendClientError(DraraTixErrorType errorType, String message, String value) {
		// Skips reporting when no DraraTixHelper instance exists, since buildFormBuilder reads from
		// it.
		if (DraraTixHelper.getInstance() == null) {
			return;
		}
		// A null message is sent as the four-character text "null".
		String errorMessage = message != null ? message : "null";

		FormEncodingBuilder builder = ApiHelper.getInstance().buildFormBuilder();

		builder.add("errorMessage", errorMessage);
		// The server gets the enum ordinal, so reordering DraraTixErrorType constants changes the
		// codes sent.
		builder.add("errorTypeKey", Integer.toString(errorType.ordinal()));
		builder.add("value", value);

		HttpRequest.createPost("https://api.example/" + "client_error_captures/create", builder)
				.enqueue(new ClientErrorCallback(ApiHelper.this));
	}

	/**
	 * Example: an offer that is parsed, with 0 tag download failures, 2 parse failures and a
	 * complete asset of length 5000 yields all nine fields, with tag_parse_failures=2 and
	 * asset_size=5000. With 3 download failures the parse-failure count is left out, and with no
	 * asset entry only the first three or four fields are sent.
	 */
	private static LinkedHashMap<String, String> buildPreloadedOfferParams(String assetKey, OfferCacheEntity offerEntitiy) {
		Utils.assertRunningOnMainThread();

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put(PARAM_PRELOADED_OFFERS_IDENTIFIER, assetKey);
		params.put(PARAM_PRELOADED_OFFERS_PARSED, Integer.toString(offerEntitiy.isParsed() ? 1 : 0));
		params.put(PARAM_PRELOADED_OFFERS_TAG_DOWNLOAD_FAILURES, Integer.toString(offerEntitiy.getTagDownloadFailures()));
		// Parse failures are reported only when no tag download failed.
		if (offerEntitiy.getTagDownloadFailures() == 0) {
			params.put(PARAM_PRELOADED_OFFERS_TAG_PARSE_FAILURES, Integer.toString(offerEntitiy.getTagParseFailures()));
		}

		AssetCacheEntity assetCacheEntity = CacheManager.getInstance().getAssetCacheEntity(offerEntitiy.getAssetKey());

		// Asset fields depend on the asset entry looked up by the offer's own asset key, not by
		// assetKey.
		if (null != assetCacheEntity) {
			// The last parse date, completeness and caching failures are sent only for parsed
			// offers.
			if (offerEntitiy.isParsed()) {
				params.put(PARAM_PRELOADED_OFFERS_LAST_PARSE_DATE, offerEntitiy.getLastParseDate());
				params.put(PARAM_PRELOADED_OFFERS_ASSET_COMPLETE, Integer.toString(assetCacheEntity.isCacheComplete() ? 1 : 0));
				params.put(PARAM_PRELOADED_OFFERS_ASSET_CACHING_FAILURES, Integer.toString(assetCacheEntity.getAssetCachingFailures()));
			}

			// Size and last cache date are sent only once the asset is fully cached, whether or
			// not the offer is parsed.
			if (assetCacheEntity.isCacheComplete()) {
				params.put(PARAM_PRELOADED_OFFERS_ASSET_SIZE, Long.toString(assetCacheEntity.getLength()));
				params.put(PARAM_PRELOADED_OFFERS_LAST_CACHE_DATE, assetCacheEntity.getLastCacheDate());
			}
		}

		return params;
	}

	public synchronized boolean isOptedOutGaid() {
		return optedOutGaid;
	}

	public synchronized String getGaid() {
		return gaid;
	}

	synchronized void setGaid(String gaid) {
		this.gaid = gaid;
	}

	synchronized void setOptedOutGaid(boolean optedOutGaid) {
		this.optedOutGaid = optedOutGaid;
	}

	/**
	 * Set only from the requestOffers listener after a lookup; it is reset to false only when a
	 * new instance is built.
	 */
	public void setGaidFetched(boolean gaidFetched) {
		Utils.assertRunningOnMainThread();

		this.gaidFetched = gaidFetched;
	}

	public boolean getGaidFetched() {
		//should only be checked on the main thread since it is being set on the main thread.
		Utils.assertRunningOnMainThread();

		return gaidFetched;
	}

	/**
	 * Drops the singleton so the next getInstance builds a new one; the stored advertising id and
	 * fetched flag go with the old instance.
	 */
	public static void reset() {
		Utils.assertRunningOnMainThread();

		instance = null;
	}
}
