/*
 * Builds requests to the offer server through RestClient. offersAvailable posts form-encoded
 * parameters with one automatic retry, and trackImpression sends a GET with query parameters.
 * getOfferPlayerUrl only builds a player URL string. getQueryParams supplies device, connection
 * and location fields, and addNonOverlappingQueryParamsTo merges them into a caller's list without
 * replacing keys the caller already set. Each request gets its own RestClient and an
 * ApiRequestHandler, which is returned so callers can attach or detach listeners.
 */
package com.draratix.android.sdk.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.roobit.android.restclient.RestClient;
import com.roobit.android.restclient.RestResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class ApiHelper {
	private static String TAG = ApiHelper.class.getSimpleName();

	/**
	 * The single shared instance. It keeps only a weak reference to the application context, so
	 * getQueryParams skips connection_type once that context is gone.
	 */
	private static ApiHelper _instance = null;
	private WeakReference<Context> _contextRef = null;

	/**
	 * Passed to execute for offersAvailable requests only; trackImpression always uses 5.
	 */
	private int _priority = 5;

	private static final String _baseUrl = "https://live.offers.example/";

	private static final String MOBILE_SDK_VERSION = "4";

	public static final String IMPRESSION_TYPE_BANNER = "banner";

	public static final String IMPRESSION_TYPE_BUTTON = "button";

	public static final String IMPRESSION_TYPE_SPLASH = "splash";

	public static final String IMPRESSION_TYPE_OFFER_SELECTOR = "offerSelector";

	public static final String IMPRESSION_TYPE_USER_INFO = "userInfo";

	public static final String IMPRESSION_TYPE_SPLASH_CANCELLED = "splashCancelled";

	public static final String IMPRESSION_TYPE_SPLASH_OPTED_OUT = "splashOptedOut";

	/**
	 * The application context is stored rather than the caller's context, so the singleton does
	 * not keep an Activity alive.
	 */
	private ApiHelper(Context context){
		_contextRef = new WeakReference<Context>(context.getApplicationContext());
	}

	/**
	 * The first caller's context is the one kept; contexts passed in later calls are ignored.
	 */
	public static ApiHelper getInstance(Context context){
		if (_instance == null){
			_instance = new ApiHelper(context);
		}

		return _instance;
	}

	public void setPriority(int priority){
		_priority = priority;
	}

	/**
	 * Callbacks that ApiRequestHandler invokes with itself as the last argument, so a receiver can
	 * tell concurrent requests apart.
	 */
	public interface OnComplete<T> {
		public void onSuccess(T response, RestResult result, ApiRequestHandler<T> handler);
		public void onFailure(int resultCode, String result, ApiRequestHandler<T> handler);
		public void onCancel(ApiRequestHandler<T> handler);
	}

	/**
	 * The caller's list is modified in place: the shared query parameters are appended to it
	 * before sending.
	 */
	public ApiRequestHandler<OffersAvailableResponse> offersAvailable(ArrayList<BasicNameValuePair> params, final OnComplete<OffersAvailableResponse> listener){
		addNonOverlappingQueryParamsTo(params);
		return offersAvailableAutoRetry(params, listener, true);
	}

	/**
	 * When shouldRetry is true, a first failure sends the same request again with shouldRetry
	 * false, so the listener sees at most one failure after two attempts. The retry reports
	 * through a new ApiRequestHandler, not the one returned here.
	 */
	public ApiRequestHandler<OffersAvailableResponse> offersAvailableAutoRetry(final ArrayList<BasicNameValuePair> params, final OnComplete<OffersAvailableResponse> listener, final boolean shouldRetry) {

		OnComplete<OffersAvailableResponse> retryableListener = new OnComplete<OffersAvailableResponse>(){

			@Override
			public void onSuccess(OffersAvailableResponse response, RestResult result, ApiRequestHandler<OffersAvailableResponse> handler){
				listener.onSuccess(response, result, handler);
			}

			@Override
			public void onFailure(int resultCode, String result, ApiRequestHandler<OffersAvailableResponse> handler){
				if (shouldRetry){
					offersAvailableAutoRetry(params, listener, false);
				}
				else {
					listener.onFailure(resultCode, result, handler);
				}
			}

			@Override
			public void onCancel(ApiRequestHandler<OffersAvailableResponse> handler){
				listener.onCancel(handler);
			}

		};

		// A fresh client is made for each call, so cancelling one request through its handler
		// leaves the others running.
		RestClient client = RestClient.clientWithBaseUrl(_baseUrl);

		ApiRequestHandler<OffersAvailableResponse> completionListener = new ApiRequestHandler<OffersAvailableResponse>(client, retryableListener, OffersAvailableResponse.class);

		String url = "embedded_offers/offers_available_json";

		Log.v(TAG, "Posting to: " + url);
		Log.v(TAG, "Data: " + URLEncodedUtils.format(params, "UTF-8"));

		// The body is the form-encoded pairs, the same text that was logged above.
		client.setResource(url).post(outputStreamFromPairs(params), "application/x-www-form-urlencoded", getHeaders()).execute(completionListener, _priority);
		return completionListener;
	}

	/**
	 * Encodes the pairs as name=value&name=value in UTF-8 and wraps the bytes in a stream that the
	 * post body can use.
	 */
	private ByteArrayOutputStream outputStreamFromPairs(ArrayList<BasicNameValuePair> pairs) {
		String urlEncodedParams = URLEncodedUtils.format(pairs, "UTF-8");
		Log.v(TAG, urlEncodedParams);

		ByteArrayOutputStream os = new ByteArrayOutputStream();

		try {
			os.write(urlEncodedParams.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return os;
	}

	/**
	 * Later pairs overwrite earlier ones with the same name, while LinkedHashMap keeps the first
	 * insertion position. Names containing [] skip the duplicate log but still keep only their
	 * last value.
	 */
	private LinkedHashMap<String, String> hashMapFromPairs(ArrayList<BasicNameValuePair> pairs){
		LinkedHashMap<String, String> hashMap = new LinkedHashMap<String, String>();

		for (BasicNameValuePair pair:pairs){
			if (hashMap.containsKey(pair.getName()) && !pair.getName().contains("[]")){
				Log.e(TAG, "You have duplicate keys in your pairs that you are trying to convert into a hashMap. This is probably not what you wanted!");
				Log.e(TAG, "Key: " + pair.getName() + " Value: " + hashMap.get(pair.getName()));
				Log.e(TAG, "Key: " + pair.getName() + " Value: " + pair.getValue());
			}
			hashMap.put(pair.getName(), pair.getValue());
		}

		return hashMap;
	}

	/**
	 * Appends each shared parameter whose name the caller has not used. For example, a list
	 * holding msdkv=3 keeps that value and gains device_os_version, device_type and any connection
	 * and location fields.
	 */
	private void addNonOverlappingQueryParamsTo(ArrayList<BasicNameValuePair> originalList){
		LinkedHashMap<String, String> originalHash = hashMapFromPairs(originalList);

		ArrayList<BasicNameValuePair> queryParams = getQueryParams();
		for (BasicNameValuePair pair:queryParams){
			if (!originalHash.keySet().contains(pair.getName())){
				originalList.add(pair);
			}
		}
	}

	/**
	 * Sends a GET to trackings/<impressionType> with the offer properties and shared parameters as
	 * the query. The handler has no listener and no type, so the response is not delivered
	 * anywhere.
	 */
	public ApiRequestHandler<Void> trackImpression(String impressionType, String offerTitle, String imageUrl, int imageWidth, int imageHeight, int imageXCoordinate, int imageYCoordinate){
		ArrayList<BasicNameValuePair> props = OfferHolder.getInstance().getProperties();

		addNonOverlappingQueryParamsTo(props);

		// These pairs are added after the merge. If the properties already hold an offer key, the
		// map built below keeps this newer value.
		if (offerTitle != null){
			props.add(new BasicNameValuePair("offer", offerTitle));
		}
		
		// Image size and position are sent only when an image URL is given; otherwise the int
		// arguments are unused.
		if (imageUrl != null){
			props.add(new BasicNameValuePair("image_url", imageUrl));
			props.add(new BasicNameValuePair("image_width", Integer.toString(imageWidth)));
			props.add(new BasicNameValuePair("image_height", Integer.toString(imageHeight)));
			props.add(new BasicNameValuePair("image_x", Integer.toString(imageXCoordinate)));
			props.add(new BasicNameValuePair("image_y", Integer.toString(imageYCoordinate)));
		}

		RestClient client = RestClient.clientWithBaseUrl(_baseUrl);

		ApiRequestHandler<Void> completionListener = new ApiRequestHandler<Void>(client, null, null);

		client.setResource("trackings" + "/" + impressionType).setQueryParameters(hashMapFromPairs(props)).get(getHeaders()).execute(completionListener, 5);

		return completionListener;
	}

	/**
	 * Appends the offer, transaction, reward and msdkv pairs plus location to the caller's list,
	 * then joins the base URL, the player path and the encoded list. Unlike the requests above, it
	 * does not add device or connection fields.
	 */
	static String getOfferPlayerUrl(ArrayList<BasicNameValuePair> params, String videoUrl, String id, String reward)
	{
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(_baseUrl);
		stringBuilder.append("embedded_offers/player?");

		// The offer value is the word video, a dash, then the raw video URL, which the encoding
		// step escapes.
		params.add(new BasicNameValuePair("offer", "video" + "-" + videoUrl));
		params.add(new BasicNameValuePair("transaction_id", id));
		params.add(new BasicNameValuePair("reward_token", reward));
		params.add(new BasicNameValuePair("msdkv", MOBILE_SDK_VERSION));

		addLocationParams(params);
		
		stringBuilder.append(URLEncodedUtils.format(params, "UTF-8"));

		String finalPlayerUrl = stringBuilder.toString();
		Log.v(TAG, "offer player string [" + finalPlayerUrl + "]");

		return finalPlayerUrl;
	}

	/**
	 * A current postal code takes precedence over an entered one, and at most one postalcode pair
	 * is added. Latitude and longitude are added only when a current location exists.
	 */
	private static void addLocationParams(ArrayList<BasicNameValuePair> params) {
		DraraTixHelper helper = DraraTixHelper.getInstance();
		if (helper.getCurrentPostalCode() != null) {
			params.add(new BasicNameValuePair("postalcode",helper.getCurrentPostalCode()));
		} else if (helper.getEnteredPostalCode() != null) {
			params.add(new BasicNameValuePair("postalcode",helper.getEnteredPostalCode()));
		}
		
		if( helper.getCurrentLocation() != null)
		{
			params.add(new BasicNameValuePair("latitude", Double.toString(helper.getCurrentLocation().getLatitude())));
			params.add(new BasicNameValuePair("longitude", Double.toString(helper.getCurrentLocation().getLongitude())));
		}
	}

	/**
	 * Builds the shared parameters. connection_type is added only while the weakly held context is
	 * alive.
	 */
	private ArrayList<BasicNameValuePair> getQueryParams()
	{
		ArrayList<BasicNameValuePair> qParams = new ArrayList<BasicNameValuePair>();

		qParams.add(new BasicNameValuePair("msdkv", MOBILE_SDK_VERSION));
		qParams.add(new BasicNameValuePair("device_os_version", Build.VERSION.RELEASE));
		qParams.add(new BasicNameValuePair("device_type", "android"));

		if (_contextRef != null){
			Context context = _contextRef.get();
			if (context != null){
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

				NetworkInfo info = manager.getActiveNetworkInfo();

				// The default WIFI is also used when there is no active network. For a non-Wi-Fi
				// network, a roaming device reports roaming and any other device reports the
				// subtype name.
				String subName = "WIFI";
				if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
					if (telManager != null && telManager.isNetworkRoaming()) {
						subName = "roaming";
					}
					else
					{
						subName = info.getSubtypeName();
					}
				}

				qParams.add(new BasicNameValuePair("connection_type", subName));
			}
		}

		addLocationParams(qParams);

		return qParams;
	}

	/**
	 * A new Properties object is made for each request, so callers cannot change the shared
	 * headers.
	 */
	private Properties getHeaders(){

		Properties props = new Properties();
		props.put("Accept", "application/json");
		props.put("Content-Type", "application/json");
		props.put("Accept-Encoding", "gzip, deflate");
		props.put("Accept-Language", "en-us");

		return props;
	}
}
