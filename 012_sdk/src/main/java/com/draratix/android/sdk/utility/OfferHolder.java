/*
 * Fetches offers from the server through ApiHelper, caches the latest response and notifies
 * registered listeners when it arrives. A single shared instance holds the listener list, the
 * cached response with its arrival time, and a map of extra request parameters that is read from a
 * file when the instance is built. requestOffers starts at most one request at a time, and the
 * request reports back through onSuccess, onFailure or onCancel. On success, onOffersAvailable
 * answers device-side requirements of the types AndroidFeature, OpenGLVersion and AppInstalled by
 * adding them to that parameter map. If no requirement is left after that, it asks for offers
 * again before any listener hears of the result.
 */
package com.draratix.android.sdk.utility;

import android.os.Build;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.DraraTixReward;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.api.data.Requirement;
import com.roobit.android.restclient.RestResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Receives the outcome of the offers request as the ApiHelper callback, and passes the result on
 * to its own listeners.
 */
public class OfferHolder implements ApiHelper.OnComplete<OffersAvailableResponse> {

	private DraraTixHelper _helper = null;

	/**
	 * Non-null only while a request is in flight, which keeps requestOffers from starting a second
	 * request.
	 */
	private ApiRequestHandler<OffersAvailableResponse> _requestHandler = null;

	private OffersAvailableResponse _offersAvailable = null;

	/**
	 * Created lazily by getInstance and dropped by reset.
	 */
	private static OfferHolder _instance = null;

	/**
	 * The timeout in milliseconds for the offers available response being within date.
	 */
	private static final long OFFER_AVAILABLE_VALID_TIMEOUT = 10000; // 10 seconds

	/**
	 * Guarded by synchronizing on this instance, and copied before iteration so that callbacks can
	 * register or unregister safely.
	 */
	private List<OnOffersAvailableResponseReceivedListener> _listeners = new ArrayList<OnOffersAvailableResponseReceivedListener>();

	/**
	 * Runs while the constructor runs, so the file is read once per instance.
	 */
	private Map<String, String> _requiredInformation = loadRequiredInformation();

	/**
	 * Zero until the first success, so a response is stale until then.
	 */
	private long _offersAvailableTimestamp = 0;

	/**
	 * Names of requirements answered locally. onOffersAvailable fills it and replaces it with an
	 * empty list once listeners are notified.
	 */
	private ArrayList<String> _sentComputationalRequirements = new ArrayList<String>();

	public static OfferHolder getInstance() {
		if (_instance == null) {
			DraraTixHelper helper = DraraTixHelper.getInstance();
			_instance = new OfferHolder(helper);
		}
		return _instance;
	}

	// Add custom parameter to the required information submitted with offer requests.
	public void addToRequiredInformation(String name, String value) {
		// A later value replaces an earlier one. The value lasts only until the next successful
		// response, because clearRequiredInformation then keeps only the location keys.
		if (_requiredInformation.containsKey(name)) {
			_requiredInformation.remove(name);
		}
		_requiredInformation.put(name, value);
	}

	public String getOfferPlayerUrl(String offerid, String sessionId, String base_url) {
		return ApiHelper.getOfferPlayerUrl(getProperties(), offerid, sessionId, base_url);
	}

	// the HMX SDK will issue an offer request
	// which it share with all interested parties
	public void requestOffers(OnOffersAvailableResponseReceivedListener newListener, boolean refresh) {
		requestOffers(newListener, refresh, null);
	}

	public void requestOffers(OnOffersAvailableResponseReceivedListener newListener,
							  boolean refresh,
							  List<DraraTixReward> media_extension) {
		// The listener is registered first, so a caller that arrives while a request is in flight
		// is still notified when that request completes.
		registerForOffers(newListener);

		// A null listener forces a request, as the requery in onOffersAvailable relies on.
		// Otherwise a request starts when nothing is cached, or when refresh is false and the
		// cache is at least 10 seconds old. For example, a timestamp of 1000 at time 11000 counts
		// as stale.
		if ((_offersAvailable == null) ||
				newListener == null ||
				(!refresh && _offersAvailableTimestamp + OFFER_AVAILABLE_VALID_TIMEOUT <= System.currentTimeMillis())
				) {
			if (_requestHandler == null) {

				// Clearing the cache makes later calls during the request wait for the response
				// instead of reading the old one.
				_offersAvailable = null;

				ApiHelper helper = ApiHelper.getInstance(_helper.getContext());

				ArrayList<BasicNameValuePair> properties = getPropertiesWithRewards(media_extension);

				_requestHandler = helper.offersAvailable(properties, this);

			}

		} else {
			// Replays the cached response through the same requirement handling and listener
			// notification as a fresh one.
			onOffersAvailable();
		}
	}

	public OffersAvailableResponse getCurrentOffers() {
		return _offersAvailable;
	}

	public String getOfferImpressionString(Offer offerToFind_in) {

		Offer offerToFind = offerToFind_in;
		// A null argument falls back to the only offer when exactly one is cached. For an offer of
		// type video with id 42, the result is "video-42".
		if (offerToFind == null &&
				getCurrentOffers() != null &&
				getCurrentOffers().getOffersAvailable() != null &&
				getCurrentOffers().getOffersAvailable().size() == 1)
		{
			offerToFind = getCurrentOffers().getOffersAvailable().get(0);
		}

		if (offerToFind != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(offerToFind.getType() +
					"-" + offerToFind.getId());
			return sb.toString();
		}

		return null;
	}

	public void unregisterForOffers(OnOffersAvailableResponseReceivedListener listener) {
		synchronized (this) {
			_listeners.remove(listener);
		}
	}

	public void registerForOffers(OnOffersAvailableResponseReceivedListener listener) {
		synchronized (this) {
			if (listener != null && !_listeners.contains(listener)) {
				_listeners.add(listener);
			}
		}
	}

	/**
	 * With the cache cleared, the next requestOffers call always fetches again.
	 */
	public void offersHaveBeenShown() {
		_offersAvailable = null;
	}

	private static File requiredInformationFile() {
		File f = new File(DraraTixHelper.getInstance().getContext().getFilesDir(), "required_info.bin");
		return f;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> loadRequiredInformation() {
		Map<String, String> loaded = new HashMap<String, String>();
		try {
			File file = requiredInformationFile();
			FileInputStream fis = new FileInputStream(file);
			// Only HashMap and String may be resolved. Any other class throws
			// InvalidClassException, and the catch turns that, like a missing file, into an empty
			// map.
			ObjectInputStream ois = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!name.equals(HashMap.class.getName()) && !name.equals(String.class.getName())) {
						throw new InvalidClassException(name, "Unexpected class in required information");
					}
					return super.resolveClass(desc);
				}
			};
			loaded = (Map<String, String>) ois.readObject();
			ois.close();
			fis.close();
		} catch (Exception e) {
		}

		return loaded;
	}

	private static void saveRequiredInformation(Map<String, String> required_information) {
		File file = requiredInformationFile();
		try {
			FileOutputStream fos = new FileOutputStream(file);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(required_information);
			oos.close();
			fos.close();
		} catch (IOException e) {
		}
	}

	private void clearRequiredInformation() {
		List<String> keep = new ArrayList<String>(4);
		{
			keep.add("latitude");
			keep.add("longitude");
			keep.add("postalcode");
			keep.add("countrycode");
		}

		// Iterates over a copy of the keys so that removing entries does not disturb the loop.
		for (String key : new HashMap<String, String>(_requiredInformation).keySet())
			if (!keep.contains(key))
				_requiredInformation.remove(key);

		// The pruned map is written to the file, so only the four location keys carry over to the
		// next load.
		saveRequiredInformation(_requiredInformation);
	}

	@Override
	public void onSuccess(OffersAvailableResponse response, RestResult result,
						  ApiRequestHandler<OffersAvailableResponse> handler) {
		// The handler must be cleared before onOffersAvailable, otherwise its requery would not
		// start a new request.
		_requestHandler = null;
		_offersAvailableTimestamp = System.currentTimeMillis();
		_offersAvailable = response;
		// Clearing comes before onOffersAvailable, so the device answers it adds survive and are
		// sent with the requery.
		clearRequiredInformation();
		onOffersAvailable();
		DraraTixViewUtilities.preloadRequiredImages(response);
	}

	@Override
	public void onFailure(int rc, String unlocalizedMessage, ApiRequestHandler<OffersAvailableResponse> helper) {
		_requestHandler = null;
		// _offersAvailable stays null after a failure, so the next requestOffers call fetches
		// again.
		synchronized (OfferHolder.this) {
			List<OnOffersAvailableResponseReceivedListener> l = new ArrayList<OnOffersAvailableResponseReceivedListener>(_listeners);
			for (OnOffersAvailableResponseReceivedListener li : l) {
				li.onError(rc);
			}
		}
	}

	@Override
	public void onCancel(ApiRequestHandler<OffersAvailableResponse> helper) {
		// No listener is told of a cancel, and the cache stays empty.
		_requestHandler = null;
	}

	public ArrayList<BasicNameValuePair> getProperties() {

		ArrayList<BasicNameValuePair> properties = new ArrayList<BasicNameValuePair>();

		properties.add(new BasicNameValuePair("distributorid", _helper.getDistributorId()));
		properties.add(new BasicNameValuePair("propertyid", _helper.getPropertyId()));
		properties.add(new BasicNameValuePair("persistent_id", _helper.getDeviceId()));
		properties.add(new BasicNameValuePair("device_type", "android"));
		properties.add(new BasicNameValuePair("device_os_version", Build.VERSION.RELEASE));

		if (_helper.getUserId() != null) {
			properties.add(new BasicNameValuePair("uid", _helper.getUserId()));
		}

		// Every saved or computed entry is sent as a parameter, in HashMap order.
		for (String name : _requiredInformation.keySet()) {
			properties.add(new BasicNameValuePair(name, _requiredInformation.get(name)));
		}

		return properties;
	}

	public ArrayList<BasicNameValuePair> getPropertiesWithRewards(List<DraraTixReward> media_extensions) {
		ArrayList<BasicNameValuePair> properties = getProperties();

		// A null list falls back to the rewards configured on DraraTixHelper, while an empty list
		// adds no reward parameters.
		if (null == media_extensions)
			media_extensions = Arrays.asList(DraraTixHelper.getInstance().getRewards());

		// Each reward adds four pairs, so two rewards add eight.
		for (DraraTixReward rew : media_extensions) {

			properties.add(new BasicNameValuePair("rewards[][title]",rew.getTitle()));
			properties.add(new BasicNameValuePair("rewards[][reward_id]",String.valueOf(rew.getRewardId())));
			properties.add(new BasicNameValuePair("rewards[][value_in_dollars]",String.valueOf(rew.getValueInDollars())));
			properties.add(new BasicNameValuePair("rewards[][max_quantity]",String.valueOf(rew.getMaxQuanity())));

		}

		return properties;
	}

	private OfferHolder(DraraTixHelper helper) {
		_helper = helper;
	}

	public void reset() {
		// The next getInstance builds a new holder, which reloads the saved parameters from the
		// file.
		_instance = null;
	}

	private void onOffersAvailable(){
		List<Requirement> required_information = _offersAvailable.getRequiredInformation();

		boolean requery = false;
		if (required_information != null) {
			// computational requirements are answered locally and then the offers are requested again
			List<Requirement> resend_requirements = new ArrayList<Requirement>(required_information);

			for (Requirement requirement : resend_requirements) {

				if (requirement.getType().equals("AndroidFeature")) {
					required_information.remove(requirement);
					_sentComputationalRequirements.add(requirement.getName());
					requery = true;
					String feature = requirement.getFeature();
					_requiredInformation.put(requirement.getName(), _helper.isFeatureAvailable(feature) ? "true" : "false");

				} else if (requirement.getType().equals("OpenGLVersion")) {
					required_information.remove(requirement);
					_sentComputationalRequirements.add(requirement.getName());
					requery = true;
					_requiredInformation.put(requirement.getName(), _helper.getGLESVersion());

				} else if (requirement.getType().equals("AppInstalled")) {
					required_information.remove(requirement);
					_sentComputationalRequirements.add(requirement.getName());
					requery = true;
					String pack = requirement.getPackage();
					_requiredInformation.put(requirement.getName(), _helper.isPackageInstalled(pack) ? "true" : "false");
				}
			}
		}

		// If every requirement was answered locally, listeners are not notified. A new request
		// carrying the answers goes out, and its response notifies them instead.
		if (requery && required_information.size() == 0) {
			requestOffers(null, false);
			return;
		} else {
			_sentComputationalRequirements = new ArrayList<String>();
		}

		// True only when there are no offers and no requirement is left. Zero offers with one
		// remaining requirement of another type still calls onOffersAvailable.
		boolean none_available = (_offersAvailable.getOffersAvailable() == null || _offersAvailable
				.getOffersAvailable().size() == 0)
				&& (required_information == null || required_information.size() == 0);

		synchronized (OfferHolder.this) {
			List<OnOffersAvailableResponseReceivedListener> l = new ArrayList<OnOffersAvailableResponseReceivedListener>(
					_listeners);
			for (OnOffersAvailableResponseReceivedListener li : l) {
				if (none_available) {
					li.onNoOffersAvailable(_offersAvailable);
				} else {
					li.onOffersAvailable(_offersAvailable);
				}
			}
		}
	}

	/**
	 * Receives the outcome of each offers request that requestOffers starts or replays.
	 */
	public interface OnOffersAvailableResponseReceivedListener {
		public void onOffersAvailable(OffersAvailableResponse offersAvailable);

		public void onNoOffersAvailable(OffersAvailableResponse offersAvailable);

		public void onError(int rc);
	}
}
