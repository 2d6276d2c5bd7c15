package com.draratix.android.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.LocationHelper;
import com.draratix.android.sdk.utility.ManifestUtils;
import com.draratix.android.sdk.utility.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * DraraTixHelper class.
 *
 * Contains SDK initialization, offer result handling &amp; reward storage
 */
public class DraraTixHelper {

    /**
     * Offer completed response code
     */
    public static final int OFFER_COMPLETED = 1;

    /**
     * Offer canceled response code
     */
    public static final int OFFER_CANCELLED = 2;

    /**
     * Required information has been entered successfully.
     */
    public static final int REQUIRED_INFO_ENTERED = 3;

    /**
     * Required information dialog was close using the back button.
     */
    public static final int REQUIRED_INFO_BACK_PRESS = 4;

    /**
     * The request code that is expected in the activity result passed to processActivityResult.
     */
    public static final int DRARATIX_ACTIVITY_REQUEST_CODE = 17;

    /**
     * Set to true only at the end of initialize; it stays false when the API level is unsupported,
     * because initialize returns early.
     */
    private volatile boolean initialized = false;

    /**
     * Instance of this class.
     */
    private static DraraTixHelper instance;
    /**
     * DRARATIX Distributor id for this integration.
     */
    final String distributorId;
    /**
     * DRARATIX Property id for this app.
     */
    final String propertyId;
    /**
     * User Id used to identify this user.
     */
    volatile String userId;
    /**
     * Context of the current running application.
     */
    volatile static Context context;
    /**
     * These static collaborators are overwritten each time a new instance is constructed, so code
     * reading them always sees those of the latest instance.
     */
    static DraraTixOfferHolder offerHolder;
    private static ApiHelper apiHelper;

    /**
     * Manager to manage cache.
     */
    static CacheManager cacheManager;

    /**
     * User Agent of the device's WebView
     */
    private final String userAgent;

    /**
     * Becomes true only when the cache journal callback fires; until then setUserId does not
     * persist the identity, and the callback persists it instead.
     */
    boolean cacheJournalLoaded;
    /**
     * Read inside the cache journal callback, so it must be assigned before that callback runs;
     * initialize assigns it right after starting the load, on the main thread.
     */
    boolean requestOffersOnStart;

    private final MraidPreloadManager mraidPreloadManager;

    /**
     * Reward list
     */
    private List<DraraTixReward> rewards;

    /**
     *  Tracks the current presentation. If null no ad is being shown.
     */
    static WeakReference<DraraTixPresentation> currentPresentation;

    /**
     * Location object for the device for offer targeting.
     */
    volatile Location location;

    /**
     * Country code for the device for offer targeting.
     */
    volatile String countryCode;

    /**
     * Postal code for the device for offer targeting.
     */
    volatile String postalCode;

    /**
     * Listener for the Hypr MX SDK.
     */
    public interface DraraTixListener {

        /**
         * Notifies complete of an offer.
         * @param offer the offer that completed.
         */
        void onOfferCompleted(Offer offer);

        /**
         * Notifies cancel of an offer.
         * @param offer the offer that canceled.
         */
        void onOfferCancelled(Offer offer);

        /**
         * Notifies that there was no content available for the user.
         */
        @Deprecated
        void onNoContentAvailable();

        /**
         * Notifies that user has opted out of ads.
         *
         * @deprecated This method is never called.
         */
        @Deprecated
        void onUserOptedOut();

    }

    /**
     * Get and initialize an instance of DraraTixHelper.
     *
     * This is used to facilitate checking if a content is available
     * as well as viewing ads
     * @param context the application or activity context
     * @param distributorId provided by DraraTix team
     * @param propertyId provided by DraraTix team
     * @param userId a unique identifier for the user. This can be used in rewards.
     *               It also used if the DraraTixHelper instance
     *               needs to be reinitialized.
     * @param requestOffersOnStart optionally sets SDK to not make an initial offer request on start,
     *                             default value is true.
     * @return an instance of DraraTixHelper
     * @throws IllegalArgumentException Exception thrown if any of the params are null
     */
    public synchronized static DraraTixHelper getInstance(Context context, String distributorId,
                                                        String propertyId, String userId,
                                                        boolean requestOffersOnStart)
            throws IllegalArgumentException {
        Utils.checkRunningOnMainThread();
        if (context == null || distributorId == null || propertyId == null || userId == null) {
            throw new IllegalArgumentException("" +
                    "context, distributorId, userId and propertyId must be non-null");
        }

        // The preferences are read before any instance exists, so this comparison uses the ids
        // from the last completed initialization, not those of the current instance.
        SharedPreferences prefs = context.getSharedPreferences("draratix_prefs_internal", Context.MODE_PRIVATE);
        final String savedDistributorId = prefs.getString("distributor_id", null);
        final String savedPropertyId = prefs.getString("property_id", null);
        final String savedUserId = prefs.getString("user_id", null);

        // only allow 1 instance of DraraTixHelper to exist at a time
        if (instance == null || !distributorId.equals(savedDistributorId) || !propertyId.equals(savedPropertyId) || !userId.equals(savedUserId)) {
            // The application context is stored before the constructor runs because buildUserAgent
            // reads this static field, and keeping the application context rather than an activity
            // avoids holding the activity alive.
            DraraTixHelper.context = context.getApplicationContext();
            instance = new DraraTixHelper(distributorId, propertyId, userId,
                    DependencyHolder.getInstance().getOfferHolder(),
                    DependencyHolder.getInstance().getApiHelper(),
                    DependencyHolder.getInstance().getCacheManager());
            // Initialization runs only on a newly built instance, so the cache journal load and
            // the location lookup happen once per id combination.
            instance.initialize(requestOffersOnStart);
        }
        return instance;
    }

    /**
     * Get and initialize an instance of DraraTixHelper.
     * This method defaults to having the SDK request offers on start.
     * This is used to facilitate checking if a content is available
     * as well as viewing ads
     * @param context the application or activity context
     * @param distributorId provided by DraraTix team
     * @param propertyId provided by DraraTix team
     * @param userId a unique identifier for the user. This can be used in rewards.
     *               It also used if the DraraTixHelper instance
     *               needs to be reinitialized.
     * @return an instance of DraraTixHelper
     * @throws IllegalArgumentException Exception thrown if any of the params are null
     */
    public synchronized static DraraTixHelper getInstance(Context context, String distributorId,
                                                        String propertyId, String userId)
            throws IllegalArgumentException {
        return getInstance(context, distributorId, propertyId, userId, true);
    }

    /**
     * Gets an instance of DraraTixHelper.
     *
     * This is used to facilitate checking if a content is available
     * and user registration
     * @return instance of DraraTixHelper
     */
    public synchronized static DraraTixHelper getInstance() {
        // This overload only logs when nothing is initialized and returns null, so every caller
        // must check for null.
        if (instance == null) {
            DraraTixLog.e("DraraTixHelper is uninitialized. Make sure you call getInstance with options first!");
        }

        return instance;
    }

    /**
     * Gets DRARATIX Distributor ID for this integration
     * @return DRARATIX Distributor ID for this integration
     */
    public String getDistributorId() {
        return distributorId;
    }

    /**
     * Gets DRARATIX Property ID for this app
     * @return DRARATIX Property ID for this app
     */
    public String getPropertyId() {
        return propertyId;
    }


    /**
     * Update your userID associated with this {@code DraraTixHelper} to something else.
     *
     * This can be used for rewards.  This value can be changed over time.
     * A good example of this is to use your own UserId that your app already uses.
     * @param userId value to associate with reward payout
     */
    public void setUserId(String userId) {
        Utils.assertRunningOnMainThread();
        this.userId = userId;

        // Before the cache journal has loaded, the identity is not written here;
        // onCacheJournalLoaded saves the identity using the userId field as it stands at that
        // moment.
        if (cacheJournalLoaded) {
            saveIdentity(this.distributorId, this.userId);
        }

        // Offers fetched for the old user id are dropped, so the next request is made for the new
        // id.
        offerHolder.offerHasBeenShown(); // clear out last offer fetched for old user id
        mraidPreloadManager.clearPreloadedMraidOffer(false); // clear out preloaded mraid offer for old user id
    }

    /**
     * Used to save extra information required for DraraTix's API.
     * All required values are specifically set by DraraTix.
     *
     * @param requiredInfo A string key value pair of required information.
     */
    public void setRequiredInformation(HashMap<String, String> requiredInfo) {
        Utils.assertRunningOnMainThread();
        // Each entry is forwarded one at a time; a null map throws a NullPointerException.
        for (String key : requiredInfo.keySet()) {
            offerHolder.addToRequiredInformation(key, requiredInfo.get(key));
        }
    }

    private DraraTixHelper(String distributorId, String propertyId, String userId,
                         DraraTixOfferHolder offerHolder, ApiHelper apiHelper, CacheManager cacheManager) {
        Utils.assertRunningOnMainThread();
        // These checks also reject empty strings, which the null checks in getInstance let
        // through; reinitialize relies on them when the saved user id is null.
        if(TextUtils.isEmpty(userId)){
            throw new IllegalArgumentException("User Id cannot be null or empty.");
        }
        if (TextUtils.isEmpty(distributorId)) {
            throw new IllegalArgumentException("Distributor ID cannot be null or empty.");
        }
        if (TextUtils.isEmpty(propertyId)) {
            throw new IllegalArgumentException("Property ID cannot be null or empty.");
        }
        this.distributorId = distributorId;
        this.propertyId = propertyId;
        this.userId = userId;
        // Needs DraraTixHelper.context to be set already, since buildUserAgent uses it.
        this.userAgent = buildUserAgent(context);
        this.rewards = new ArrayList<>();

        DraraTixHelper.cacheManager = cacheManager;
        DraraTixHelper.apiHelper = apiHelper;
        DraraTixHelper.offerHolder = offerHolder;
        mraidPreloadManager = new MraidPreloadManager(com.draratix.android.sdk.activity.DependencyHolder.getInstance().getHandler());
    }

    private void initialize(boolean requestOffersOnStart) {
        Utils.assertRunningOnMainThread();

        // Every package-level DependencyHolder is pointed at the same helpers, so all parts of the
        // SDK share one offer holder, API helper and cache manager. The activity holder is reset
        // before it is filled again.
        com.draratix.android.sdk.DependencyHolder.getInstance().apiHelper = apiHelper;
        com.draratix.android.sdk.DependencyHolder.getInstance().cacheManager = cacheManager;
        com.draratix.android.sdk.DependencyHolder.getInstance().offerHolder = offerHolder;
        com.draratix.android.sdk.DependencyHolder.getInstance().mraidPreloadManager = mraidPreloadManager;
        com.draratix.android.sdk.vast.DependencyHolder.getInstance().setApiHelper(apiHelper);
        com.draratix.android.sdk.vast.DependencyHolder.getInstance().setCacheManager(cacheManager);
        com.draratix.android.sdk.utility.DependencyHolder.getInstance().setDraraTixOfferHolder(offerHolder);
        com.draratix.android.sdk.utility.DependencyHolder.getInstance().setApiHelper(apiHelper);
        com.draratix.android.sdk.api.data.DependencyHolder.getInstance().setApiHelper(apiHelper);
        com.draratix.android.sdk.activity.DependencyHolder.getInstance().resetInstanceFields();
        com.draratix.android.sdk.activity.DependencyHolder.getInstance().setApiHelper(apiHelper);
        com.draratix.android.sdk.activity.DependencyHolder.getInstance().setDraraTixOfferHolder(offerHolder);
        com.draratix.android.sdk.activity.DependencyHolder.getInstance().setCacheManager(cacheManager);
        com.draratix.android.sdk.activity.DependencyHolder.getInstance().setMraidPreloadManager(mraidPreloadManager);


        // On an unsupported API level the dependencies are still wired, but no cache load,
        // location lookup or offer request takes place, and initialized stays false.
        if(Utils.isBuildVersionUnsupported()) {
            DraraTixLog.i("Request failed because DraraTix SDK supports api 19 and above.");
            return;
        }

        final Context context = DraraTixHelper.context;
        cacheManager.loadCacheJournalFromDisk(context, new CacheManager.CacheLoadListener() {
            @Override
            public void onCacheJournalLoaded() {
                Utils.assertRunningOnMainThread();
                cacheJournalLoaded = true;
                DraraTixLog.d("onCacheJournalLoaded");
                // The identity is saved first, so a change of distributor or user clears the cache
                // before the version check below.
                saveIdentity(distributorId, userId);

                // Clear the cache when it was written by another cache version
                Utils.assertRunningOnMainThread();
                SharedPreferences settings = DraraTixHelper.context.getSharedPreferences("draratix_prefs_internal", Context.MODE_PRIVATE);

                int cacheVersion = settings.getInt("vast_cache_version", 0);
                DraraTixLog.d("Saved DRARATIX_VAST_CACHE_VERSION: " + cacheVersion);
                DraraTixLog.d("Current DRARATIX_VAST_CACHE_VERSION: 1");

                // A stored version other than 1, including the default 0 on first run, clears the
                // cache once and then records 1, so later starts keep the cache.
                if (cacheVersion != 1) {
                    cacheManager.clearCache(getContext());
                    settings.edit().putInt("vast_cache_version", 1).apply();
                }

                // The property id is persisted only here, after the journal loads; reinitialize
                // needs this value and does nothing until it has been written once.
                DraraTixHelper.context.getSharedPreferences("draratix_prefs_internal", Context.MODE_PRIVATE).edit()
                    .putString("distributor_id", distributorId)
                    .putString("property_id", propertyId)
                    .putString("user_id", userId)
                    .apply();

                if(DraraTixHelper.this.requestOffersOnStart) {
                    offerHolder.requestOffers("start");
                }
            }
        });
        // This is assigned after the asynchronous load starts; the callback reads the field rather
        // than the parameter, so a callback that runs synchronously would see the old value.
        this.requestOffersOnStart = requestOffersOnStart;

        // Display
        ManifestUtils.checkAndDisplayWarningForMissingActivities(context);
        ManifestUtils.checkAndDisplayWarningForMissingPermissions(context);

        // Get location
        boolean hasLocationPermission = context.getPackageManager().checkPermission(
                Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED ||
                context.getPackageManager().checkPermission(
                        Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // Either fine or coarse permission is enough. The three fields fill in asynchronously and
        // may remain null.
        if (hasLocationPermission) {
            LocationHelper locationHelper = new LocationHelper(context, new LocationHelper.LocationHelperListener() {
                @Override
                public void onLocationFetched(Location mLocation) {
                    DraraTixLog.d("Location fetched: " + mLocation.toString());
                    location = mLocation;
                }

                @Override
                public void onPostalCodeFetched(String mPostalCode) {
                    DraraTixLog.d("PostalCode fetched: " + mPostalCode.toString());
                    postalCode = mPostalCode;
                }

                @Override
                public void onCountryCodeFetched(String mCountryCode) {
                    DraraTixLog.d("CountryCode fetched: " + mCountryCode.toString());
                    countryCode = mCountryCode;
                }
            });
            locationHelper.getLocation();
        } else {
            DraraTixLog.d("Cannot get location since Location permission is missing from Manifest.");
        }

        initialized = true;
    }

    // Must be on UI thread
    private void saveIdentity(String distributorId, String userId) {
        Utils.assertRunningOnMainThread();
        SharedPreferences prefs = context.getSharedPreferences("draratix_prefs_internal", Context.MODE_PRIVATE);
        final String savedDistributorId = prefs.getString("distributor_id", null);
        final String savedUserId = prefs.getString("user_id", null);
        // If savedDistributorId is different from saved distributorId or savedUserId is
        // different from saved userId
        // Clear all saved offers and cache
        if (!distributorId.equals(savedDistributorId) || !userId.equals(savedUserId)) {
            // "1111testcache1111" is the test property id, whose cache is kept
            if(propertyId != null && !propertyId.equals("1111testcache1111")) {
                cacheManager.clearCache(getContext());
            }

            prefs.edit()
                    .putString("distributor_id", distributorId)
                    .putString("user_id", userId)
                    .apply();
        }
    }

    // Must be on UI Thread
    private static String buildUserAgent(final Context context) {
        Utils.assertRunningOnMainThread();
        // Attempts to work within Robolectric without crashing, so consumers of DraraTix can run Robolectric tests
        // Will not properly generate a user agent string, so tests which check the user agent should
        // remain on Android devices/ emulators
        boolean isRobolectricUnitTest;
        try {
            Class.forName("org.robolectric.Robolectric");
            isRobolectricUnitTest = true;
        } catch (ClassNotFoundException ignored) {
            isRobolectricUnitTest = false;
        }
        if (isRobolectricUnitTest) {
            return "RobolectricUserAgent";
        }
        String theUserAgent = null;
        // Below KITKAT the method returns null, although the reader of this value is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            theUserAgent = WebSettings.getDefaultUserAgent(context);
            theUserAgent = theUserAgent
                    .replace("\n", " "); // the user agent may contain a line break, remove it
            return theUserAgent;
        }

        return theUserAgent;
    }

    /**
     * Gets user agent used for DraraTix.
     *
     * @return user agent string
     */
    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Gets the application context.
     *
     * @return context for the application
     */
    public static Context getContext() {
        return context;
    }

    /**
     * gets the user id used for DraraTix.
     *
     * @return user id string
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Set the rewards that are associated with this instance of {@code DraraTixHelper}
     *
     * @param rewards list of rewards associated with this instance of {@code DraraTixHelper}
     */
    public void setRewards(DraraTixReward[] rewards) {
        Utils.checkRunningOnMainThread();
        final SharedPreferences prefs = context.getSharedPreferences("draratix_prefs_internal", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // A null array leaves both the stored and the in-memory rewards unchanged. Arrays.asList
        // gives a fixed-size list, so callers of getRewardsList cannot add to it.
        if (rewards != null) {
            int i = 0;
            this.rewards = Arrays.asList(rewards);

            for (DraraTixReward reward : this.rewards) {
                String jsonString = null;

                try {
                    jsonString = DraraTixReward.toJson(reward);
                } catch (JSONException e) {
                    DraraTixLog.e("Exception attemping to deserialize DraraTixReward from JSON String", e);
                }

                // A reward that fails to serialize is still stored as null under its index, so the
                // stored count matches the array length; for example, 3 rewards are stored as keys
                // draratix_rewards0 to draratix_rewards2 with a size of 3.
                editor.putString("draratix_rewards" + i, jsonString);
                i++;
            }

            editor.putInt("draratix_rewards_size", i);
            editor.apply();
        }
    }

    /**
     * Get the rewards currently associated with this {@code DraraTixHelper}
     *
     * @return currently associated {@code DraraTixReward}
     */
    public List<DraraTixReward> getRewardsList() {
        Utils.assertRunningOnMainThread();
        return rewards;
    }

    /**
     * Get the rewards currently associated with this {@code DraraTixHelper}
     *
     * @deprecated  use <code>getRewardsList()</code> instead.
     * @return currently associated rewards
     */
    @Deprecated
    public DraraTixReward[] getRewards() {
        Utils.assertRunningOnMainThread();
        if (rewards != null) {
            return rewards.toArray(new DraraTixReward[rewards.size()]);
        } else {
            return new DraraTixReward[0];
        }
    }

    /**
     * Convenience method that is only to be called in {@code Activity.onActivityResult()}.
     * Calling this method will process the different offer callbacks/events.
     *
     * @param activity the {@code Activity} to resume
     * @param requestCode must be DRARATIX_ACTIVITY_REQUEST_CODE for the result to be processed
     * @param resultCode result code that will trigger one of the callbacks.
     *                   valid values are OFFER_COMPLETED, OFFER_CANCELLED,  REQUIRED_INFO_ENTERED and REQUIRED_INFO_BACK_PRESS
     * @param data intent data passed into the {@code Activity.onActivityResult()} method.
     * @param mListener {@code DraraTixListener} that will get the offer call back.
     */
    public static void processActivityResult(Activity activity, int requestCode, int resultCode,
                                             Intent data, DraraTixListener mListener) {
        Utils.assertRunningOnMainThread();
        // After the process has been restarted the static instance is lost, so it is rebuilt from
        // the saved preferences before the result is handled.
        if (getInstance() == null) {
            DraraTixLog.w("DraraTixHelper instance is null.");

            reinitialize(activity);
        }

        if (com.draratix.android.sdk.activity.DependencyHolder.getInstance().getDraraTixOfferHolder() == null) {
            String errMsg = "DraraTixOfferHolder instance from DependencyHolder is null. This should never happen.";
            DraraTixLog.e(errMsg);

            reinitialize(activity);
            // this should never be null at this point.
            Utils.assertThisShouldNeverBeCalled(errMsg);
        }
        DraraTixHelper.DraraTixListener listener = mListener;

        if (currentPresentation != null) {
            DraraTixPresentation presentation = currentPresentation.get();

            if (presentation != null) {
                // Marks the presentation as having received its result; the weak reference lets a
                // presentation that has already been collected be skipped.
                presentation.offerResultReceived = true;
            }
        }

        // verify the correct request code as well
        if(requestCode == DraraTixHelper.DRARATIX_ACTIVITY_REQUEST_CODE) {

            DraraTixLog.v("Got a DraraTix result: " + resultCode);

            Offer currentOffer = null;
            String currentViewingId = null;
            if (data != null) {
                currentOffer = (Offer)  data.getSerializableExtra("&%&hyprmx_offerkey()*");
                currentViewingId = data.getStringExtra("draratix_viewing_id_key");
            } else {
                DraraTixLog.v("Data was NULL, no offer.");
            }

            // A completed result with no offer attached is reported and then treated as a cancel,
            // so the listener is never told an offer completed without one.
            if (resultCode == DraraTixHelper.OFFER_COMPLETED && currentOffer == null) {
                DraraTixLog.w("Offer completed but offer is null.\nSetting result code to \"Canceled\"");
                apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError,
                        "No offer object specified with \"offer completed\" result", 5);
                resultCode = DraraTixHelper.OFFER_CANCELLED;
            }

            // The listener is called without a null check, so the caller must pass a listener for
            // the completed, cancelled and default cases.
            switch (resultCode) {
                case OFFER_COMPLETED:
                    DraraTixLog.v("offer completed");
                    offerHolder.offerHasBeenShown();
                    recheckVastOffer(currentOffer, currentViewingId);
                    // Fire completed result to callback in mListener
                    listener.onOfferCompleted(currentOffer);
                    break;
                case OFFER_CANCELLED:
                    DraraTixLog.v("offer canceled");
                    offerHolder.offerHasBeenShown();
                    recheckVastOffer(currentOffer, currentViewingId);
                    // Fire cancel result to callback in mListener
                    listener.onOfferCancelled(currentOffer);
                    break;
                case REQUIRED_INFO_ENTERED:
                // Both required-info codes lead to the same transition, and only the back press
                // marks it as canceled.
                case REQUIRED_INFO_BACK_PRESS:
                    boolean requiredInfoCanceled = false;

                    if (resultCode == REQUIRED_INFO_BACK_PRESS) {
                        requiredInfoCanceled = true;
                    }

                    DraraTixViewUtilities.handleTransition(activity, null, requiredInfoCanceled);
                    break;
                // Any unknown result code is handled as a cancel, so the listener always gets
                // exactly one callback.
                default:
                    DraraTixLog.w("invalid result code: " + resultCode);
                    DraraTixLog.v("offer canceled");
                    offerHolder.offerHasBeenShown();
                    recheckVastOffer(currentOffer, currentViewingId);
                    // Fire cancel result to callback in mListener
                    listener.onOfferCancelled(currentOffer);
                    break;
            }
        }
    }

    private static void recheckVastOffer(Offer offer, String viewingId) {
        // Only vast_video offers trigger a recheck request, and only when an instance exists.
        if (offer != null && offer.type.equals("vast_video") && DraraTixHelper.getInstance() != null) {
            offerHolder.requestOffers("postViewRecheck", offer.id, viewingId);
        }
    }

    protected static void reinitialize(Context context) {
        DraraTixLog.d("Reinitializing DraraTix SDK.");

        if (context == null) {
            DraraTixLog.e("Activity passed in is null");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("draratix_prefs_internal",
                Context.MODE_PRIVATE);
        final String savedDistributorId = prefs.getString("distributor_id", null);
        final String savedPropertyId = prefs.getString("property_id", null);
        final String savedUserId = prefs.getString("user_id", null);

        // The user id is not checked here; if it is null, the constructor throws
        // IllegalArgumentException.
        if (savedDistributorId != null && savedPropertyId != null) {
            DraraTixHelper.context = context.getApplicationContext();
            DraraTixHelper tempInstance = new DraraTixHelper(savedDistributorId, savedPropertyId, savedUserId,
                    DependencyHolder.getInstance().getOfferHolder(),
                    DependencyHolder.getInstance().getApiHelper(),
                    DependencyHolder.getInstance().getCacheManager());
            instance = tempInstance;
            // Always requests offers on start, since the original requestOffersOnStart choice is
            // not persisted.
            instance.initialize(true);

            int rewardsSize = -1;

            rewardsSize = prefs.getInt("draratix_rewards_size", rewardsSize);

            // The default of -1 and a size of 0 both leave the rewards list empty. An entry that
            // is missing or fails to parse is added as null.
            if (rewardsSize > 0) {
                List<DraraTixReward> newRewards = new ArrayList<>();

                for (int i = 0; i < rewardsSize; i++) {
                    String jsonRewardString = prefs.getString("draratix_rewards" + i, null);
                    DraraTixReward reward = null;

                    try {
                        reward = DraraTixReward.fromJson(jsonRewardString);
                    } catch (JSONException e) {
                        DraraTixLog.e("Exception attempting to deserialize DraraTixReward from JSON String", e);
                    }

                    newRewards.add(reward);
                }

                instance.rewards = newRewards;
            }
        } else {
            DraraTixLog.e("savedDistributorId and savedPropertyId must not be null");
        }
    }

    /**
     * Current value of the initialization state of the SDK.
     *
     * Initialization occurs when {@link DraraTixHelper#getInstance(Context, String, String, String)}
     * creates a new instance on a supported API level.
     * @return Boolean representing the initialization value.
     */
    public boolean isInitialized() {
        return initialized;
    }
}
