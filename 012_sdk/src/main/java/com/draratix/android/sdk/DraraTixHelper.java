package com.draratix.android.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.draratix.android.sdk.activity.DraraTixOfferListActivity;
import com.draratix.android.sdk.activity.DraraTixSplashActivity;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.service.ApplicationInstallService;
import com.draratix.android.sdk.utility.ApiHelper;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.ImageCacheManager;
import com.draratix.android.sdk.utility.OfferHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This singleton class acts as the main interface for interacting with the DraraTix SDK.
 * Before the SDK can be invoked, it must be initialised from the main activity 
 * in onCreate. This can be done thus:
 * 
 * <pre>
 * DraraTixHelper.getInstance(this, "<DISTRIBUTOR_ID>", "<PROPERTY_ID>", "<DEVICE_ID>");
 * </pre>
 *
 * A call to getInstance with valid values upon first run sets all fields, including the device id.
 * The corresponding getters and setters provide access to these fields.
 * 
 * Secondary calls to getInstance with non-null arguments simply return the existing object. 
 * 
 * Within your activity, onCreate should also call DraraTixHelper.handleOnCreate().
 *
 * The priority used by the SDK can be changed with the following call:
 * <pre>
 * DraraTixHelper.getInstance().setDraraTixPriority(DraraTixHelper.DraraTixPriority.HIGH);
 *</pre>
 */
public class DraraTixHelper {
	
	/**
	 * Interface for delegate methods that return the outcome of an offer.
	 * 
	 * Implement this in your code to handle the outcome of a method
	 */
	public interface DraraTixListener {
		
		/**
		 * Delegate method which is called if the user completes an offer.
		 *
		 * @param offer
		 */
		abstract public void onOfferCompleted(Offer offer);
		
		/**
		 * Delegate method which is called if the user cancels an offer.
		 *
		 * @param offer
		 */
		abstract public void onOfferCancelled(Offer offer);
		
		/**
		 * Delegate method which is called if no offer could be found for the current user.
		 */
		abstract public void onNoContentAvailable();
		
		/**
		 * Delegate method which is called if the user has opted out of video offers.
		 */
		abstract public void onUserOptedOut();
	};
	
	/**
	 * The priority of the SDK's background work. It is converted to a thread priority
	 * for the image cache and the API helper.
	 */
	public static enum DraraTixPriority {
		/**
		 * The order of these constants matters only through convertDraraTixPriority, which maps LOW
		 * to Thread.MIN_PRIORITY, HIGH to Thread.MAX_PRIORITY and anything else to
		 * Thread.NORM_PRIORITY.
		 */
		LOW,
		NORMAL,
		HIGH
	}
	
	/** Used to send rewards to the Activity in the start intent. */
	public static final String INTENT_REWARDS = "draratix_rewards";
	
	/** This constant represents an offer that was completed. */
	public static final int	OFFER_COMPLETED = 1; // RESULT_FIRST_USER
	
	/** This constant represents an offer that was cancelled. */
	public static final int	OFFER_CANCELLED = 2; // RESULT_FIRST_USER + 1
	
	/** This constant represents call on notification that no offer is available. */
	public static final int	NO_OFFER_AVAILABLE = 3; // RESULT_FIRST_USER + 2
	
	/** This constant represents call on detection that user has opted out. */
	public static final int	USER_OPTED_OUT = 4; // RESULT_FIRST_USER + 3
	
	/** This constant represents call on notification that offers may be requested. */
	public static final int	REQUIRED_INFO_ENTERED = 5; // RESULT_FIRST_USER + 4
	
	/** This static final member is initialized with the class name for easy logging. */
	private static final String	TAG = DraraTixHelper.class.getSimpleName();
	
	/** Request code for startActivityForResult. This is used to validate the calling intent. */
	public static final int	DRARATIX_ACTIVITY_REQUEST_CODE = 17;
	
	/** This is the singleton instance of DraraTixHelper. */
	private static DraraTixHelper	_instance = null;
	
	/**
	 * Starts as an empty array in the constructor, so it is non-null until setRewards is given
	 * null.
	 */
	private DraraTixReward[] _rewards;
	
	/** List used for temporary views getting enabled after being disabled while a DraraTix activity is present **/
    public static ArrayList<View> viewsToEnable = new ArrayList<View>();
	/** List used for temporary presentations getting enabled after being disabled while a DraraTix activity is present **/
    public static ArrayList<DraraTixPresentation> presentationsToEnable = new ArrayList<DraraTixPresentation>();
	
	/** This static specifies the name of the shared prefs file. */
	private static final String	DRARATIX_PREFS = "draratix_prefs";
	
	/** This static specifies the name of the key for location in shared prefs. */
	private static final String	DRARATIX_LOCATION = "location";
	
	/** This static specifies the name of the key for the opt out setting in shared prefs. */
	static final String	DRARATIX_OPT_OUT = "opt_out";
	
	/** The distributor id for the current user. */
	private String	_distributorId = null;
	
	/** The id of the property (corresponding to the current app) that is publishing offers through DraraTix. */
	private String	_propertyId = null;
	
	/** The context for this DraraTix session. The passed in value is converted to an Application Context to avoid leaks. */
	private Context	_context = null;
	
	/** The user id associated with the current user of the SDK. */
	private String	_deviceId = null;
	
	/** The current priority level for the SDK. Defaults to NORMAL. */
	private DraraTixPriority _priority = DraraTixPriority.NORMAL;
	
	/** Storage for serializing objects to the disk. */
	private static class StorageHolder implements Serializable {
		/**
		 * Must stay fixed, or files written by an earlier build of this class fail to deserialize
		 * and _load falls back to a new holder with no device id.
		 */
		private static final long serialVersionUID = 2316765383225568086L;
		/**
		 * Transient and static, so the singleton itself is never written out; only the _deviceId
		 * field of the instance is persisted.
		 */
		private static transient StorageHolder _instance = null;
		/**
		 * Transient because a Context cannot be serialized; getInstance sets it again after every
		 * load.
		 */
		private transient Context _context;
		
		/**
		 * Gets the StorageHolder singleton.
		 * 
		 * @param context The context for this storage holder.
		 * 
		 * @return The StorageHolder singleton.
		 */
		public static StorageHolder getInstance(Context context) {
			// The first caller's context is kept for all later saves, so callers pass the
			// application context.
			if(_instance == null) {
				_instance = _load(context);
				// Set after _load because a deserialized holder arrives with a null _context, and
				// _save needs it for the internal-storage fallback.
				_instance._context = context;
			}
			return _instance;
		}
		
		/** This is the device ID previously assigned to the user, or null, if one was not assigned. */
		private String _deviceId;
		
		/** Return the device ID previously assigned the user, or null, if one was not assigned. */
		public String getDeviceId() {
			return _deviceId;
		}
		
		/** Set the device ID previously assigned the user. */
		public void setDeviceId(String deviceId) {
			_deviceId = deviceId;
			_save();
		}
		
		private static File _getStorageFile() {
			// Shared external folder, so the device id can survive an app reinstall and be read
			// back by any app using this path.
			String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DraratixShared";
			// mkdirs result is ignored; if the folder cannot be made, the later open fails and the
			// caller falls back to internal storage.
			new File(path).mkdirs();
			return new File(path+"/"+DRARATIX_PREFS+".bin");
		}
		
		/**
		 * Rejects any class in the stream other than StorageHolder, so a crafted file cannot make
		 * readObject build other objects.
		 */
		private static ObjectInputStream _openInput(InputStream in) throws IOException {
			return new ObjectInputStream(in) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// String is a bootstrap class resolved without this hook, so a holder whose
					// only field is a String still loads.
					if (!StorageHolder.class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName());
					}
					return super.resolveClass(desc);
				}
			};
		}
		
		/**
		 * Lookup order is external file, then internal app file, then a fresh empty holder; any
		 * failure at a step moves on to the next one.
		 */
		private static StorageHolder _load(Context context) {
			File path = _getStorageFile();
			try {
				ObjectInputStream input = _openInput(new FileInputStream(path));
				StorageHolder holder = (StorageHolder) input.readObject();
				input.close();
				return holder;
			}
			catch (Exception local) {
				try {
					ObjectInputStream input2 = _openInput(context.openFileInput(DRARATIX_PREFS+".bin"));
					StorageHolder holder2 = (StorageHolder) input2.readObject();
					input2.close();
					return holder2;
				}
				catch (Exception e) {}
			}
			// A fresh holder has a null device id, which _populateDeviceId then replaces with a
			// new UUID.
			return new StorageHolder();
		}
		
		/**
		 * Writes to external storage when it is mounted and writable; falls back to the private
		 * internal file only if that write did not succeed.
		 */
		private void _save() {
			boolean written = false;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File path = _getStorageFile();
				try {
					ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(path));
					output.writeObject(this);
					output.close();
					written = true;
				}
				catch (Exception e) {e.printStackTrace();}
			}
			// Only one copy is written per save, so the two files can disagree; _load prefers the
			// external one.
			if (!written) {
				try {
					ObjectOutputStream output = new ObjectOutputStream(_context.openFileOutput(DRARATIX_PREFS+".bin", Context.MODE_PRIVATE));
					output.writeObject(this);
					output.close();
				}
				catch (Exception e) {e.printStackTrace();}
			}
		}
		
		/** Remove all stored settings values. Called from SDK user when they wish to erase all persisted data. */
		public void resetDataStorage() {
			// The external file is deleted only while media is mounted; if it is unmounted, an old
			// copy can reappear later and be loaded first.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File path = _getStorageFile();
				path.delete();
			}
			_context.deleteFile(DRARATIX_PREFS+".bin");
			// This also saves a holder with a null id, so a file exists again right after the
			// reset.
			setDeviceId(null);
		}
	};
	
	/** The postal code of the device's current location. */
	private String _currentPostalCode = null;
	
	/** The device's last known location. */
	private Location _currentLocation = null;
	
	/**
	 * Return the singleton DraraTixHelper initialized with the provided parameters. 
	 * 
	 * @param context the context from which the SDK is being called. The application context is obtained from it.
	 * @param dsid The distributor id.
	 * @param pid The property id.
	 * @param did The device id (or null if it is to be created on our end)
	 * 
	 * @return The DraraTixHelper singleton fully initialized and ready for use.
	 * 
	 * @throws IllegalArgumentException if the context, distributor id or property id is null.
	 */
	public static DraraTixHelper getInstance(Context context, String dsid, String pid, String did) throws IllegalArgumentException {
		// The device id may be null; the constructor then takes the stored or newly generated one.
		if ((context == null) || (dsid == null) || (pid == null)) {
			throw new IllegalArgumentException("context, distributorId, and propertyId must be non-null");
		}
		// Later calls ignore their arguments, so ids passed after the first successful call have
		// no effect until resetInstance.
		if (_instance == null) {
			_instance = new DraraTixHelper(context, dsid, pid, did);
		}		
		return _instance;
	}

    public void deliverPendingRewards(Activity a) {
        // Uses the static _instance rather than this; both are the same object while the singleton
        // is set.
        Intent i = ApplicationInstallService.getPendingRewardIntent(_instance.getContext());
        if (i != null) {
            a.startActivityForResult(i, DraraTixHelper.DRARATIX_ACTIVITY_REQUEST_CODE);
        }
    }
	
	/**
	 * Return the singleton DraraTixHelper. 
	 * 
	 * If the singleton has not been initialized, it sends a message to the log and returns null.
	 * 
	 * @return The DraraTixHelper singleton fully initialized and ready for use, or null if it has not been initialized.
	 */
	public static DraraTixHelper getInstance() {
		if (_instance == null) {
			Log.e(TAG, "DraraTixHelper is uninitialized. Make sure you call getInstance with options first!");
		}
		return _instance;
	}
	
	/** 
	 * Sets the priority used by the SDK's image cache and API helper.
	 * */
	public void setDraraTixPriority(DraraTixPriority newPriority)
	{
		this._priority = newPriority;
		
		// Converts to a java.lang.Thread priority, from 1 (LOW) through 5 (NORMAL) to 10 (HIGH).
		int convertedPriority = convertDraraTixPriority(newPriority);
		
		ImageCacheManager.getInstance(getContext()).setPriority(convertedPriority);
		ApiHelper.getInstance(getContext()).setPriority(convertedPriority);
	}
	
	/** Returns the current priority of the DraraTix controls. */
	public DraraTixPriority getDraraTixPriority()
	{
		return _priority;
	}
	
	/**
	 * Creates a DraraTix button.
	 * 
	 * @param activity
	 * @param size The button's size.
	 */
	public DraraTixButton createButton(Activity activity, DraraTixButton.ButtonSize size) {
		return createButton(activity, size, null);
	}
	
	/**
	 * Creates a DraraTix button for the given offer.
	 * 
	 * @param activity
	 * @param size The button's size.
	 * @param offer The offer to display.
	 */
	public DraraTixButton createButton(Activity activity, DraraTixButton.ButtonSize size, Offer offer) {
		DraraTixButton button = new DraraTixButton(activity);
		button.setButtonSize(size);
		button.setOffer(offer);
		
		return button;
	}
	
	/**
	 * Creates a DraraTix banner.
	 * 
	 * @param activity
	 */
	public DraraTixBanner createBanner(Activity activity) {
		return createBanner(activity, null);
	}
	
	/**
	 * Creates a DraraTix banner for the given offer.
	 * 
	 * @param activity
	 * @param offer The offer to display.
	 */
	public DraraTixBanner createBanner(Activity activity, Offer offer) {
		DraraTixBanner banner = new DraraTixBanner(activity);
		banner.setOffer(offer);
		
		return banner;
	}
	
	/**
	 * Displays the splash screen.
	 * 
	 * @param activity The activity that should be used for splash screens.
	 * @param rewards The rewards passed to the splash screen.
	 */
	public void displaySplashScreen(Activity activity, ArrayList<DraraTixReward> rewards) {
		Intent splashDisplay = new Intent(activity, DraraTixSplashActivity.class);
		
		splashDisplay.putParcelableArrayListExtra(INTENT_REWARDS, rewards);
		
		activity.startActivityForResult(splashDisplay, DraraTixHelper.DRARATIX_ACTIVITY_REQUEST_CODE);
	}
	
	/**
	 * Displays the splash screen for the given {@link Offer}.
	 * 
	 * @param activity The activity that should be used for splash screens.
	 * @param offer The offer that you wish to have displayed.
	 */
	public void displaySplashScreenForOffer(Activity activity, Offer offer) {
		Intent splashDisplay = new Intent(activity, DraraTixSplashActivity.class);
		// This same key is read back in processActivityResult, so both places must keep the
		// identical string.
		splashDisplay.putExtra("&%&hyprmx_offerkey()*", offer);
		
		activity.startActivityForResult(splashDisplay, DraraTixHelper.DRARATIX_ACTIVITY_REQUEST_CODE);
	}
	
	/**
	 * Displays the given offers as a list.
	 * 
	 * @param activity The activity that should be used for these offers.
	 * @return false if no offer list is available or the given list is null.
	 */
	public boolean displayOfferList(Activity activity, ArrayList<Offer> offers) {
		OffersAvailableResponse response = OfferHolder.getInstance().getCurrentOffers();
		// The activity is started only when the current offers response includes an offer-list UI
		// component; otherwise nothing is launched.
		if (response != null &&
			response.getUiComponents() != null &&
			response.getUiComponents().getOfferList() != null &&
			offers != null) {
			Intent offerList = new Intent(activity, DraraTixOfferListActivity.class);
			offerList.putExtra("offer_list", offers);
			activity.startActivityForResult(offerList, DraraTixHelper.DRARATIX_ACTIVITY_REQUEST_CODE);
			return true;
		}
		return false;
	}
	
	/**
	 * Displays the given offer.
	 * 
	 * @param activity The activity that should be used for these offers.
	 */
	public void displayOffer(Activity activity, Offer offer) {
		DraraTixViewUtilities.handleTransition(activity, offer);
	}
	
	/**
	 * Check for available offers.
	 * 
	 * @param listener Listener to receive the delegate callback methods.
	 */
	public void getOffers(OfferHolder.OnOffersAvailableResponseReceivedListener listener) {
		OfferHolder.getInstance().requestOffers(listener, false);
	}
	
	/** @param  rewards  the rewards to set */
	public void setRewards(DraraTixReward[] rewards) {
		_rewards = rewards;
	}
	
	/** @return  the rewards */
	public DraraTixReward[] getRewards() {
		return _rewards;
	}
	
	/**
	 * This static function should be called from your activity.onActivityResult(). It must be 
	 * called even if the resultCode returned is not {@link Activity#RESULT_OK}. 
	 * It re-enables the views and presentations that were disabled while a DraraTix activity
	 * was shown, and passes DraraTix results to the provided {@link DraraTixHelper.DraraTixListener}.
	 * 
	 * @param activity The activity receiving the result.
	 * @param requestCode The request code is the value passed to the request that triggered this result.
	 * @param resultCode The resultCode is the result code returned, or set, from the closing activity.
	 * @param data The activity result intent.
	 * @param listener Listener to receive the delegate callback methods.
	 */
	public static void processActivityResult(Activity activity, int requestCode, int resultCode, Intent data, DraraTixListener listener) {
		// Re-enabling runs before the request-code check, so it happens for every result,
		// including results from other activities.
		for (View v : viewsToEnable) {
			v.setEnabled(true);
		}
        viewsToEnable.clear();
        for (DraraTixPresentation p : presentationsToEnable) {
            p.setEnabled(true);
        }
        presentationsToEnable.clear();
		// Only results started with DRARATIX_ACTIVITY_REQUEST_CODE (17) reach the listener; other
		// codes are ignored after the views are re-enabled.
		if (requestCode == DRARATIX_ACTIVITY_REQUEST_CODE) {
			Log.v(TAG, "Got a DraraTix result");
			Offer offer = null;
			if (data != null) {
				// The offer is null when the result intent has no data, and the listener then
				// receives null.
				offer = (Offer) data.getSerializableExtra("&%&hyprmx_offerkey()*");
			}
			else {
				Log.v(TAG, "Data was NULL, no offer.");
			}
			switch (resultCode) {
			case OFFER_COMPLETED:
				Log.v(TAG, "offer completed");
				// The listener is used without a null check whenever the result code matches one
				// of the first four cases.
				listener.onOfferCompleted(offer);
				break;
			case OFFER_CANCELLED:
				Log.v(TAG, "offer cancelled");
				listener.onOfferCancelled(offer);
				break;
			case NO_OFFER_AVAILABLE:
				Log.v(TAG, "no offer available");
				listener.onNoContentAvailable();
				break;
			case USER_OPTED_OUT:
				Log.v(TAG, "user opted out");
				listener.onUserOptedOut();
				break;
			// Reopens the offer flow after required information is entered; the listener is not
			// called here.
			case REQUIRED_INFO_ENTERED:
				// Required information has been entered, so show the offer again.
				DraraTixViewUtilities.handleTransition(activity, null);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * This static function should be called from your activity.onCreate(). 
	 * When the activity is not being restored, pending rewards are delivered.
	 * 
	 * @param activity the activity being created
	 * 
	 */
	public static void handleOnCreate(Activity activity, Bundle savedInstanceState) {
	    // A non-null bundle means the activity is being recreated, so rewards are not delivered
	    // twice.
	    if (savedInstanceState == null) {
	        // Throws NullPointerException if the SDK has not been initialised with the
	        // four-argument getInstance first.
	        getInstance().deliverPendingRewards(activity);
	    }
	}
	
	/**
	 * This static function should be called from your activity.onBackPressed(). 
	 * It marks the current offers as shown.
	 * 
	 */
	public static void handleOnBackPressed() {
		OfferHolder.getInstance().offersHaveBeenShown();
	}
	
	/**
	 * Return the distributor id used by this SDK.
	 * 
	 * @return The distributor id specified when this instance was constructed.
	 */
	public String getDistributorId() {
		return _distributorId;
	}
	
	/**
	 * Return the property id used by this SDK.
	 * 
	 * @return The property id specified when this instance was constructed.
     */
	public String getPropertyId() {
		return _propertyId;
	}
	
	/**
	 * Return the device id used by this SDK.
	 * 
	 * @return The device id kept in the SDK's storage.
	 */
	public String getDeviceId() {
		// Reads from storage, so this can differ from getUserId, which returns the id fixed at
		// construction.
		return StorageHolder.getInstance(_context).getDeviceId();
	}
	
	/**
	 * This method is called to set required information values in the OfferHolders profile map. 
	 * We strongly advise the use of string valued constants here to avoid any possibility of error.
	 *
	 * @param info A dictionary mapping appropriate keys to the their values. If a
	 * value for the key is missing, then both the key and value should be excluded.
	 *
	 */    
	public void setRequiredInformation(HashMap<String, String> info) {
		// Each pair is forwarded as is; a null map throws NullPointerException.
		Iterator<String> iterator = info.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = info.get(key);
			OfferHolder.getInstance().addToRequiredInformation(key, value);
		}
	}
	
	/**
	 * Resetting the data storage from SDK user when they wish to erase ALL persisted data
	 * including user settings.
	 */
	public void resetDataStorage() {
		// Clears the stored device id first, then the shared preferences, then creates a new id,
		// so the user ends up with a fresh UUID.
		StorageHolder.getInstance(_context).resetDataStorage();
		SharedPreferences prefs = 
				getContext().getSharedPreferences(DraraTixHelper.DRARATIX_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
		// getUserId keeps returning the old id after this, because _deviceId is not updated.
		_populateDeviceId();
		OfferHolder.getInstance().reset();
	}
	
	/**
	 * Resets the device ID from the SDK user.
	 */
	public void resetDeviceID() {
		StorageHolder.getInstance(_context).setDeviceId(null);
		_populateDeviceId();
		OfferHolder.getInstance().reset();
	}
	
	/**
	 * Resets the user settings from the SDK user.
	 */
	public void resetSettings() {
		SharedPreferences prefs = getContext().getSharedPreferences(DraraTixHelper.DRARATIX_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
		OfferHolder.getInstance().reset();
	}
	
	/**
	 * Resets the singleton instance. You should only be calling this if you wish to cease using the SDK.
	 */
	public static void resetInstance() {
		OfferHolder.getInstance().reset();
		// The next getInstance with arguments builds a new helper; the no-argument getInstance
		// returns null until then.
		_instance = null;
	}
	
	/**
	 * Constructor for DraraTixHelper.
	 * 
	 * Stores the supplied ids, makes sure a device id exists and starts the location lookup
	 * when a location permission is granted.
	 */
	protected DraraTixHelper(Context context, String dsid, String pid, String did) {
		_distributorId = dsid;
		_propertyId = pid;
		_deviceId = did;
		// Keeps only the application context, so the helper does not hold on to the activity.
		_context = context.getApplicationContext();
		_rewards = new DraraTixReward[0];
		
		// Must run before the fallback below, so that getDeviceId never returns null there.
		_populateDeviceId();
		
		// Fall back to the stored device id when none was supplied.
		if (_deviceId == null) {
		    _deviceId = new String(getDeviceId());
		}
		
		// Uses the passed-in context, not the application context, for density.
		DraraTixViewUtilities.calculateDensity(context);
		
		ImageCacheManager.getInstance(_context);
		
		// Location is looked up only when either fine or coarse location permission is granted;
		// without both, it stays null.
		if ((_context.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", 
				_context.getPackageName()) == PackageManager.PERMISSION_GRANTED) || 
				(_context.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION", 
				_context.getPackageName()) == PackageManager.PERMISSION_GRANTED)) {
			_getLocation();
		}
		
        // This check runs after location and storage setup, so those side effects have already
        // happened before the exception is thrown.
        if (Build.VERSION.SDK_INT < 9)
        {
            Log.e(TAG, "Running a pre-Gingerbread SDK version: " + Build.VERSION.SDK_INT);
            throw new RuntimeException("Running a pre-Gingerbread SDK");
        }
	}
	
	private void _populateDeviceId() {
		// Only generates an id when none is stored, so an existing id is never replaced here.
		if (StorageHolder.getInstance(_context).getDeviceId() == null) {	
			StorageHolder.getInstance(_context).setDeviceId(UUID.randomUUID().toString());
		} 		
	}
	
	/**
	 * Sets the user's current postalCode, which is also the device's postal code.
	 */
	void setCurrentPostalCode(String postalCode) {
		_currentPostalCode = postalCode;
	}
	
	/**
	 * Sets the user's manually entered location (typically postal code).
	 */
	public void setEnteredPostalCode(String postalCode) {
		SharedPreferences prefs = _context.getSharedPreferences(DraraTixHelper.DRARATIX_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// A null postal code removes the key, so getEnteredPostalCode returns null again.
		if (postalCode == null) {
			editor.remove(DraraTixHelper.DRARATIX_LOCATION);			
		}
		else {
			editor.putString(DraraTixHelper.DRARATIX_LOCATION, postalCode);			
		}
		editor.commit();
	}
	
	/**
	 * Gets the application context used by the SDK.
	 */
	public Context getContext() {
		return _context;
	}
	
	/**                                                                                       
	 * Gets the device's current location
	 */
	public Location getCurrentLocation() {
		return _currentLocation;
	}
	
	/**
	 * Gets the user's current postal code, which is also the device's postal code.
	 */
	public String getCurrentPostalCode() {
		return _currentPostalCode;
	}
	
	/**
	 * Gets the user's manually entered location (typically postal code).
	 */
	public String getEnteredPostalCode() {
		SharedPreferences prefs = _context.getSharedPreferences(DraraTixHelper.DRARATIX_PREFS, Context.MODE_PRIVATE);
		String location = prefs.getString(DraraTixHelper.DRARATIX_LOCATION, null);
		return location;
	}

	/**
	 * Gets the id for the current user.
	 */
	public String getUserId() {
		return _deviceId;
	}
	
	/**
	 * Determine whether the current user has opted out of DraraTix.
	 */
	public boolean isUserOptedOut() {
		SharedPreferences prefs = _context.getSharedPreferences(DraraTixHelper.DRARATIX_PREFS, Context.MODE_PRIVATE);
		return prefs.getBoolean(DraraTixHelper.DRARATIX_OPT_OUT, false);
	}
	
	/**
	 * Set whether the current user has opted out of DraraTix.
	 */
	public void setUserOptedOut(boolean isOptedOut) {
		SharedPreferences prefs = _context.getSharedPreferences(DraraTixHelper.DRARATIX_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(DraraTixHelper.DRARATIX_OPT_OUT, isOptedOut);
		editor.commit();
	}
	
	/**
	 * Gets the the version number of openGLEs running on the device
	 */
	public String getGLESVersion() {
		final ActivityManager activityManager = (ActivityManager) 
				_context.getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = 
				activityManager.getDeviceConfigurationInfo();
		
		return configurationInfo.getGlEsVersion();
	}
	
	/**
	 * Determines whether a package with the given name is installed.
	 */
	public boolean isPackageInstalled(String uri) {		
		final List<String> installedPackageNames = new ArrayList<String>();
		PackageManager pm = _context.getPackageManager();
		List<ApplicationInfo> installedPackages = 
				pm.getInstalledApplications(PackageManager.GET_META_DATA);
		
		for (ApplicationInfo packageInfo : installedPackages) {
			installedPackageNames.add(packageInfo.packageName);
		}
		
		// Exact package-name match, for example "com.example.app"; the parameter is a package
		// name, not a URI.
		return installedPackageNames.contains(uri);
	}
	
	/** 
	 * This method will determine whether a device supports a particular feature or requirement.
	 */
	public boolean isFeatureAvailable(String name) {
		boolean result = false;
		
		// Scans every feature without stopping early; a feature with a null name, which OpenGL ES
		// entries carry, never matches.
		FeatureInfo[] features = _context.getPackageManager().getSystemAvailableFeatures();
		for (FeatureInfo featureInfo : features) {
			if (featureInfo.name != null) {
				if (featureInfo.name.equals(name)) {
					result = true;
				}
			}	
		}
		
		return result;
	}
	
	/**
	 * Gets the users location according to lat/lon.
	 */	
	private void _getLocation() {
		LocationManager locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
		
		// Define the criteria how to select the location provider
		Criteria criteria = new Criteria();
		// NO_REQUIREMENT with enabledOnly=true picks any enabled provider.
		criteria.setAccuracy(Criteria.NO_REQUIREMENT); 
		
		// get the best provider (GPS or Network)
		String provider = locationManager.getBestProvider(criteria, true);
		
		// the last known location of this provider
		Location location = null;
		if (provider != null) {
			location = locationManager.getLastKnownLocation(provider);
		}
		else {
			Log.v(TAG , "No Best Provider Found");
		}
		
		try {
			// Fallback order is the best provider, then the network provider, then GPS; exceptions
			// from unavailable providers are swallowed.
			if (null == location) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				Log.v(TAG , "Checking Network Provider");
			}
		} catch (Exception e) {
		}
		
		try {
			if (null == location) {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				Log.v(TAG , "Checking GPS Provider");
			}
		} catch (Exception e) {
		}
		
		if (location != null) {
			_lookupLocation(location);
			// The postal code lookup runs asynchronously, so _currentPostalCode may still be stale
			// when _currentLocation is updated.
			_currentLocation = location;
			Log.v(TAG , "Last Known Location: "+ location.toString());
		}
		else {
			Log.v(TAG , "Unable to get last location.");
		}
		
		List<String> providers = locationManager.getProviders(true);
		
		// Request updates from every enabled provider
		for (String provDevice : providers) {
			Log.v(TAG , "Selected Location Provider: "+ provDevice);
			Log.v(TAG , "Location Provider Enabled: "+ locationManager.isProviderEnabled(provDevice));
			// One listener per enabled provider; each fires at most once, because it removes
			// itself on its first update.
			locationManager.requestLocationUpdates(provDevice,
						3000, // min Time in msec. 
						(float) 1000.0, // min distance in meters
						new LocationListener() {
							// Local class for abstract listener class so we can handle the updates.
							public void onStatusChanged(String provider, int status, Bundle extras) {}
							
							public void onProviderEnabled(String provider) {}
							
							public void onProviderDisabled(String provider) {}
							
							public void onLocationChanged(Location location) {
								Log.v(TAG , "Location Update: "+ location.toString());
								LocationManager locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
								// Only this listener is removed; listeners registered on other
								// providers can still deliver one update each.
								locationManager.removeUpdates(this);
								_lookupLocation(location);
								_currentLocation = location;
							}
						}
			);
		}
		
		if (providers.size() == 0) {
			Log.v(TAG, "No Location Provider available.");
		}
	}
	
	protected void _lookupLocation(Location location)
	{
		GeocoderTask geocoderTask = new GeocoderTask(_context);
		geocoderTask.execute(location);
	}
	
	/**
	 * Static nested class, so the task does not hold a reference to the outer helper.
	 */
	private static class GeocoderTask extends AsyncTask<Location, Void, Void> {
		Context _context = null;
		
		public GeocoderTask(Context context) {
			_context = context;
		}
		
		@Override
		protected Void doInBackground(Location... params) {
			Geocoder geocoder = new Geocoder(_context.getApplicationContext());
			List<Address> addresses;
			
			try {
				// Asks for at most one address.
				addresses = geocoder.getFromLocation(params[0].getLatitude(), params[0].getLongitude(), 1);
				
				if ((addresses != null) && (addresses.size() > 0)) {
					Log.v(TAG, "Got [" + addresses.size() + "] addresses");
					//Get first address geocoder returns
					Address address = (Address) addresses.get(0);
					// Uses the singleton, which is null after resetInstance; the result is then dropped.
					DraraTixHelper helper = getInstance();
					if (helper != null) {
						helper.setCurrentPostalCode(address.getPostalCode());
						Log.v(TAG , "Got Postal Code: " + helper.getCurrentPostalCode());
					}
				}
				else {
					Log.v(TAG, "failed to get addresses for location");
				}
			} catch (IOException e) {
				Log.v(TAG, "Geocoder failed:");
				e.printStackTrace();
				
				//If we failed to get the address, we try using Google Maps to get the Postal Code.
				Log.v(TAG, "Getting addresses using backup...");
				// The backup HTTP lookup runs only when the Geocoder throws IOException, not when
				// it returns no addresses.
				String backupPostalCode = getPostalCode(params[0]);
				DraraTixHelper backupHelper = getInstance();
				if (backupPostalCode != null && backupHelper != null) {
					backupHelper.setCurrentPostalCode(backupPostalCode);
					Log.v(TAG, "Got Postal Code using backup: " + backupHelper.getCurrentPostalCode());
				} else {
					Log.v(TAG, "failed to get addresses for location using backup");
				}
			}
			
			
			return null;
		}
	}

	/**
	 * This method is used to convert the public facing priority enum to the value backing the image cache and or API helper
	 * 
	 * @param draratixEnumPriority the public facing DraraTixPriority enum value
	 * @return the Thread priority value matching up to the enum
	 */
	private int convertDraraTixPriority(DraraTixPriority draratixEnumPriority)
	{	
		switch (draratixEnumPriority)
		{
			case LOW:
				return Thread.MIN_PRIORITY;
				
			case HIGH:
				return Thread.MAX_PRIORITY;
				
			default:
				return Thread.NORM_PRIORITY;
		}
	}
	
	/**
	 * This method is a backup extraction for the postal code, used when the Geocoder fails.
	 * @param location the location to look up
	 * @return the postal code, or null if none was found
	 */
	public static String getPostalCode(Location location)
	{
		// The latitude and longitude are joined as doubles, for example "latlng=40.7,-74.0".
		String requestURL =  "https://maps.google.com/maps/api/geocode/json?latlng="
				+ location.getLatitude() + "," + location.getLongitude() + "&sensor=true";
		
		HttpGet getRequest = new HttpGet(requestURL);
		
		HttpClient client = new DefaultHttpClient();
		
		StringBuilder builder = new StringBuilder();
		
		try {
			
			HttpResponse response = client.execute(getRequest);
			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();
			
			int b;
			
			while ( ( b = stream.read() ) != -1) {
				
				// Reads one byte at a time and casts each byte to a char, so multi-byte UTF-8
				// characters become separate wrong chars.
				builder.append((char)b);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Starts as an empty object, so a failed request or bad parse makes getJSONArray throw
		// below, and the method returns null.
		JSONObject jsonResponse = new JSONObject();
		try {
		
			jsonResponse = new JSONObject(builder.toString());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		String postalCode = null;
		
		try {
			
			JSONArray results = jsonResponse.getJSONArray("results");
			
			if ( results.length() > 0 )
			{
				JSONObject firstItem = results.getJSONObject(0);
				
				JSONArray addressComponents = firstItem.getJSONArray("address_components");
			
				for ( int i = 0; i < addressComponents.length(); i++ )
				{

					JSONObject currentObject = addressComponents.getJSONObject(i);
					// Ensuring that the item we're going to pull is the postal code
					
					JSONArray types = currentObject.getJSONArray("types");
					
					// Only the first type of each component is checked. When several components
					// match, the last one wins.
					if ( types.getString(0).equals("postal_code") )
					{
						postalCode = currentObject.getString("long_name");
					}
					
				}
				
			}
			
		} catch ( Exception e)
		{
			e.printStackTrace();
		}
		
		return postalCode;
	}

};
