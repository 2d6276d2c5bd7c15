package com.draratix.android.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.User;
import com.draratix.android.sdk.utility.ApiHelper;
import com.draratix.android.sdk.utility.CacheManager;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixOfferHolder;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.LocationHelper;
import com.draratix.android.sdk.utility.ManifestUtils;
import com.draratix.android.sdk.utility.OfferHolder;
import com.draratix.android.sdk.utility.OnOffersAvailableBaseImpl;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseImpl;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseListener;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseReceivedImpl;
import com.draratix.android.sdk.utility.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The entry point to the DraraTix SDK. You should not instantiate or extend this class.
 */
public class DraraTixHelper implements DraraTixHelperInterface {
    /**
     * The result code expected by a parent activity when an offer completes.
     */
    public static final int OFFER_COMPLETED = 1;

    /**
     * The result code expected by a parent activity when an offer cancels.
     *
     */
    public static final int OFFER_CANCELLED = 2;

    /**
     * The result code expected by a parent activity when required information was entered.
     *
     */
    public static final int REQUIRED_INFO_ENTERED = 3;

    /**
     * The result code expected by a parent activity when back was pressed on the required
     * information screen.
     *
     */
    public static final int REQUIRED_INFO_BACK_PRESS = 4;

    /**
     * The requestCode expected from a parent Activity. *
     */
    public static final int DRARATIX_ACTIVITY_REQUEST_CODE = 17;

    /**
     * Created only by the argument-taking getInstance; later calls with different ids return this
     * same object until resetInstance clears it.
     */
    private static DraraTixHelper instance = null;
    private static Context appContext;
    private static Object lock = new Object();

    private final String androidId;
    private final String userAgent;
    private final User user;
    private boolean initialized;
    boolean requestOffersOnStart;

    final String distributorId;
    final String propertyId;
    final String userId;
    SharedPreferences preferences;

    /**
     * Static so processActivityResult can reach it without an instance; it is replaced with a new
     * list each time a helper is constructed.
     */
    private static ArrayList<DraraTixPresentation> presentations = new ArrayList<DraraTixPresentation>();
    private List<DraraTixReward> rewards;

    private List<User> users;

    private Location location;
    private String currentPostalCode;
    private String currentCountryCode;

    /**
     * The gateway to accessing offers and user details.
     * @param context Activity Context
     * @param distributorId The id of the distributor
     * @param propertyId The id of the property
     * @param userId Entered user ID
     * @param requestOffersOnStart Request offers on object initialization
     * @return instance of the DraraTixHelper object.
     */
    public synchronized static DraraTixHelper getInstance(Context context,
                                                        final String distributorId,
                                                        final String propertyId,
                                                        final String userId,
                                                        final boolean requestOffersOnStart)
        throws IllegalArgumentException {
        Utils.checkRunningOnMainThread();

        // userId is not checked here; the constructor rejects a null or empty userId.
        if (context == null || distributorId == null || propertyId == null) {
            throw new IllegalArgumentException(
                    "context, distributorId, and propertyId must be non-null");
        }

        if (instance == null) {
            final DraraTixHelper helper;
            Context applicationContext = context.getApplicationContext();
            Utils.assertRunningOnMainThread();
            synchronized (lock) {
                // appContext must be set before the constructor runs, because the constructor
                // reads preferences and the user agent through it.
                appContext = applicationContext;
            }

            // instance is assigned before the unsupported-version check, so on old API levels a
            // helper is still returned but initialized stays false.
            instance = new DraraTixHelper(distributorId, propertyId, userId);
            helper = instance;
            Utils.assertRunningOnMainThread();

            if (Utils.isBuildVersionUnsupported()) {
                DraraTixLog.e("Request failed because DraraTix SDK supports api 16 and above.");
            } else {
                Context appCtx = appContext;
                Utils.assertRunningOnMainThread();
                CacheManager.getInstance().loadCacheJournalFromDisk(appCtx, new CacheManager.CacheLoadListener() {
                    @Override
                    public void onCacheJournalLoaded() {
                        Utils.assertRunningOnMainThread();
                        String currentDistributorId = helper.distributorId;
                        String currentUserId = helper.userId;
                        String savedDistributor;
                        String savedUserId;
                        int cachedVastVersion;

                        Utils.assertRunningOnMainThread();
                        savedDistributor = helper.preferences.getString("distributor_id", null);
                        savedUserId = helper.preferences.getString("user_id", null);
                        // A change of distributor or user since the last run clears the cache,
                        // except for the listed test property id, and then the new ids are stored.
                        if (!currentDistributorId.equals(savedDistributor)
                                || !currentUserId.equals(savedUserId)) {
                            if (helper.propertyId != null
                                    && !helper.propertyId.equals("1111testcache1111")) {
                                helper.clearDraraTixCache();
                            }
                            helper.preferences.edit().putString("distributor_id",
                                    currentDistributorId).apply();
                            helper.preferences.edit().putString("user_id",
                                    currentUserId).apply();
                        }

                        // the current VAST cache version is 1
                        Utils.assertRunningOnMainThread();
                        cachedVastVersion = helper.preferences.getInt("vast_cache_version", 0);
                        DraraTixLog.d("Saved DRARATIX_VAST_CACHE_VERSION: " + cachedVastVersion);
                        DraraTixLog.d("Current DRARATIX_VAST_CACHE_VERSION: 1");
                        // Any stored version other than 1, including the default 0 on first run,
                        // clears the cache once and records 1.
                        if (cachedVastVersion != 1) {
                            helper.clearDraraTixCache();
                            helper.preferences.edit().putInt("vast_cache_version", 1).apply();
                        }

                        // Read inside the callback, so this sees the value assigned below when the
                        // journal loads after getInstance returns.
                        if (helper.requestOffersOnStart) {
                            DraraTixOfferHolder.getInstance().requestOffers("start");
                        }
                    }
                });

                // Assigned after the cache load is started; the callback reads the field, not the
                // parameter.
                helper.requestOffersOnStart = requestOffersOnStart;
                ManifestUtils.checkAndDisplayWarningForMissingActivities(appContext);
                ManifestUtils.checkAndDisplayWarningForMissingPermissions(appContext);

                // Either fine or coarse location permission is enough to start a location lookup.
                boolean hasLocationPermissions
                        = (appContext.getPackageManager().checkPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION, appContext.getPackageName())
                        == PackageManager.PERMISSION_GRANTED
                        || appContext.getPackageManager().checkPermission(
                        Manifest.permission.ACCESS_COARSE_LOCATION, appContext.getPackageName())
                        == PackageManager.PERMISSION_GRANTED);
                if (hasLocationPermissions) {
                    LocationHelper.LocationHelperListener locationListener = new LocationHelper.LocationHelperListener() {
                        @Override
                        public void onLocationFetched(Location location) {
                            DraraTixLog.d("Location fetched: " + location.toString());
                            helper.setLocation(location);
                        }

                        @Override
                        public void onPostalCodeFetched(String postalCode) {
                            DraraTixLog.d("PostalCode fetched: " + postalCode.toString());
                            helper.setCurrentPostalCode(postalCode);
                        }

                        @Override
                        public void onCountryCodeFetched(String countryCode) {
                            DraraTixLog.d("CountryCode fetched: " + countryCode.toString());
                            helper.setCurrentCountryCode(countryCode);
                        }
                    };
                    LocationHelper locationHelper = new LocationHelper(appContext, locationListener);
                    locationHelper.getLocation();
                } else {
                    DraraTixLog
                            .d("Cannot get location since Location permission is missing from Manifest.");
                }

                // Set before the asynchronous cache and location callbacks have run, so
                // initialized does not mean those have finished.
                helper.initialized = true;

                if (Build.VERSION.SDK_INT >= 19) {
                    if (0 != (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                        WebView.setWebContentsDebuggingEnabled(true);
                    }
                }
            }
        }

        return instance;
    }

    /**
     * The gateway to accessing offers and user details.
     * @param context Activity Context
     * @param distributorId The id of the distributor
     * @param propertyId The id of the property
     * @param userId Entered user ID
     * @return instance of the DraraTixHelper object.
     */
    public synchronized static DraraTixHelper getInstance(Context context,
                                                        final String distributorId,
                                                        final String propertyId,
                                                        final String userId)
            throws IllegalArgumentException {
        return getInstance(context, distributorId, propertyId, userId, true);
    }

    /**
     * Returns a singleton DraraTixHelper if already created.
     *
     * @return instance of the DraraTixHelper object, or null if not yet created.
     */
    public synchronized static DraraTixHelper getInstance() {
        if (instance == null) {
            // We can't create the helper in this method because applicationId, DistributorId and
            // propertyId are not available.
            DraraTixLog.e(
                    "DraraTixHelper is uninitialized. "
                    + "Make sure you call getInstance with options first!");
        }

        return instance;
    }

    @Override
    public void displayOffer(Activity activity, Offer offer) {
        Utils.assertRunningOnMainThread();
        DraraTixViewUtilities.handleTransition(activity, offer, false);
    }

    /**
     * A convenience interface to listen for the return of offers.
     *
     * @param listener set the callback to be notified of availability.
     * @Deprecated Use getOffers(OnOffersAvailableResponseListener listener) instead.
     */
    @Deprecated
    public void getOffers(OfferHolder.OnOffersAvailableResponseReceivedListener listener) {
        Utils.assertRunningOnMainThread();
        requestInventoryCheck(new OnOffersAvailableResponseReceivedImpl(listener));
    }

    @Override
    public void getOffers(OnOffersAvailableResponseListener listener) {
        Utils.assertRunningOnMainThread();
        requestInventoryCheck(new OnOffersAvailableResponseImpl(listener));
    }

    @Override
    public void setRewards(DraraTixReward[] rewards) {
        Utils.checkRunningOnMainThread();
        if (rewards != null) {
            this.rewards = Arrays.asList(rewards);
        }
    }

    /**
     * Get the rewards to give to the user when an offer is completed.
     *
     * @return List of DraraTixRewards
     */
    public List<DraraTixReward> getRewardsList() {
        Utils.assertRunningOnMainThread();
        return rewards;
    }

    /**
     * Get the list of rewards given when an offer is completed.
     *
     * @return List of DraraTixRewards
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
     * Use this method in the onActivityResult Method of your Activity
     * to handle the result from an offer.
     *
     * @param activity The activity calling this method. Should be you.
     * @param requestCode The integer request code originally supplied to
     * startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode The integer result code returned by the child activity through its setResult().
     * @param data An Intent, which can return result data to the caller (various data can be
     * attached to Intent "extras").
     * @param listener A DraraTixListener that receives the result and returns it to your
     * application.
     *
     */
    public static void processActivityResult(Activity activity,
                                             int requestCode,
                                             int resultCode,
                                             final Intent data,
                                             DraraTixListener listener) {
        Offer offer;
        String viewingId;

        Utils.assertRunningOnMainThread();
        // Every presentation that was shown is re-enabled and the list emptied on any activity
        // result, even one with another request code.
        for (DraraTixPresentation draraTixPresentation : presentations) {
            draraTixPresentation.setEnabled(true);
        }
        presentations.clear();
        if (requestCode == DRARATIX_ACTIVITY_REQUEST_CODE) {
            DraraTixLog.v("Got a DraraTix result");

            offer = null;
            viewingId = null;

            if (data != null) {
                offer = data.getParcelableExtra("&%&hyprmx_offerkey()*");
                viewingId = data.getStringExtra("draratix_viewing_id_key");
            } else {
                DraraTixLog.v("Data was NULL, no offer.");
            }

            // A completed result without an offer is reported as an internal error and then
            // handled as a cancellation.
            if (resultCode == DraraTixHelper.OFFER_COMPLETED && offer == null) {
                DraraTixLog.w("Offer completed but offer is null.\nSetting result code to \"Cancelled\"");
                ApiHelper.getInstance().sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError,
                        "No offer object specified with \"offer completed\" result",
                        DraraTixLog.getLoggedMessages());
                resultCode = DraraTixHelper.OFFER_CANCELLED;
            }

            switch (resultCode) {
                case OFFER_COMPLETED:
                    DraraTixLog.v("offer completed");
                    DraraTixOfferHolder.getInstance().offerHasBeenShown();
                    listener.onOfferCompleted(offer);
                    // Only vast_video offers trigger the post-view recheck.
                    requestPostViewRecheck(offer, viewingId);
                    return;
                case OFFER_CANCELLED:
                    DraraTixLog.v("offer cancelled");
                    DraraTixOfferHolder.getInstance().offerHasBeenShown();
                    listener.onOfferCancelled(offer);
                    requestPostViewRecheck(offer, viewingId);
                    return;
                case REQUIRED_INFO_ENTERED:
                    // The required-information results return into the offer transition; the
                    // boolean tells it whether the back button was pressed.
                    DraraTixViewUtilities.handleTransition(activity, null, false);
                    return;
                case REQUIRED_INFO_BACK_PRESS:
                    DraraTixViewUtilities.handleTransition(activity, null, true);
                    return;
                default:
                    DraraTixLog.w("invalid result code: " + resultCode);
            }
        }
    }

    //check if we need to run PVR after offer views
    private static void requestPostViewRecheck(Offer offer, String viewingId) {
        // getInstance() logs an error when no helper exists; the recheck is skipped in that case.
        if (offer != null
                && offer.getType().equals("vast_video")
                && getInstance() != null) {
            DraraTixOfferHolder.getInstance().requestOffers("postViewRecheck", offer.getId(), viewingId);
        }
    }

    /**
     * Deprecated; does nothing.
     */
    @Deprecated
    public static void handleOnBackPressed() { }

    /**
     *  Return the Distributor ID for this SDK.
     *
     * @return a String for the Distributor ID.
     */
    public String getDistributorId() {
        return distributorId;
    }

    /**
     *  Return the Property ID for this SDK.
     *
     * @return a String for the Property ID.
     */
    public String getPropertyId() {
        return propertyId;
    }

    public void setRequiredInformation(HashMap<String, String> hashMap) {
        Utils.assertRunningOnMainThread();
        // A null map throws here; each entry is passed to the offer holder one by one.
        for (String key : hashMap.keySet()) {
            DraraTixOfferHolder.getInstance().addToRequiredInformation(key, hashMap.get(key));
        }
    }

    /**
     * Deprecated; does nothing.
     */
    @Deprecated
    public static void handleOnCreate(Activity activity, Bundle savedInstanceState) { }

    /**
     * Deprecated; does nothing.
     *
     * @param activity unused.
     */
    @Deprecated
    public void deliverPendingRewards(Activity activity) { }

    /**
     * Reset all the settings to default.
     */
    public void resetSettings() {
        Utils.assertRunningOnMainThread();
        preferences.edit().clear().apply();
        DraraTixOfferHolder.getInstance().reset();
        ApiHelper.reset();
    }

    /**
     * Resets the offerHolder, ApiHelper, and this instance, then creates a new instance.
     *
     * @param context Activity Context
     * @param distributorId value of distributor ID
     * @param propertyId value of property ID
     * @param userId entered user ID
     * @param requestOffersOnStart if true, start a request for offers in the background
     *
     */
    public static synchronized void resetInstance(final Context context,
                                           final String distributorId,
                                           final String propertyId,
                                           final String userId,
                                           final boolean requestOffersOnStart) {
        Utils.assertRunningOnMainThread();
        DraraTixOfferHolder.getInstance().reset();
        ApiHelper.reset();
        // Clearing instance first forces getInstance to build a new helper with the given ids.
        instance = null;
        getInstance(context, distributorId, propertyId, userId, requestOffersOnStart);
    }

    /**
     * Resets the offerHolder, ApiHelper, and this instance, then creates a new instance.
     *
     * @param context Activity Context
     * @param distributorId value of distributor ID
     * @param propertyId value of property ID
     * @param userId entered user ID
     *
     */
    public static synchronized void resetInstance(final Context context,
                                                  final String distributorId,
                                                  final String propertyId,
                                                  final String userId) {
        resetInstance(context, distributorId, propertyId, userId, true);
    }



    /**
     * Nuke and completely remove the full SDK cache
     */
    @SuppressWarnings({"UnusedDeclaration", "deprecation"})
    public void clearDraraTixCache() {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("Clearing Cache.");
        CacheManager.getInstance().stopDownloadQueue();
        CacheManager.getInstance().clearCache(getContext());
    }

    /**
     * The listener for responses for this object.
     */
    public interface DraraTixListener {
        /**
         * This method is called when an offer has completed
         *
         * @param offer the offer that was completed
         */
        void onOfferCompleted(Offer offer);

        /**
         * This method is called when an offer is cancelled
         *
         * @param offer the offer that was cancelled
         */
        void onOfferCancelled(Offer offer);

        /**
         * deprecated method
         */
        @Deprecated
        void onNoContentAvailable();

        /**
         * deprecated method
         */
        @Deprecated
        void onUserOptedOut();
    }

    private DraraTixHelper(final String distributorId,
                         final String propertyId,
                         final String userId) {
        Utils.assertRunningOnMainThread();

        // Throws before any field is set, but getInstance has already stored this call's outcome:
        // instance stays null and the exception propagates.
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("User Id cannot be null or empty.");
        }

        preferences = appContext.getSharedPreferences("draratix_prefs_internal", 0);

        this.distributorId = distributorId;
        this.propertyId = propertyId;
        this.userId = userId;
        Context appCtx = appContext;
        Utils.assertRunningOnMainThread();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Newline characters are replaced with spaces so the user agent fits on a single line.
            userAgent = WebSettings.getDefaultUserAgent(appCtx).replace("\n", " ");
        } else {
            userAgent = (new WebView(appCtx)).getSettings().getUserAgentString().replace("\n", " ");
        }

        user = loadUser(this.userId, this.distributorId);

        String android_id = Settings.Secure.getString(appContext.getContentResolver(),
                                                        Settings.Secure.ANDROID_ID);
        // An absent Android id is stored as an empty string rather than null.
        androidId = android_id != null ? android_id : "";

        presentations = new ArrayList<DraraTixPresentation>();
        rewards = new ArrayList<DraraTixReward>();
    }

    private User loadUser(final String userId, final String distributorId) {
        Utils.assertRunningOnMainThread();
        // With no saved list, a new user is created and becomes the only entry; otherwise a match
        // on both user id and distributor id is returned.
        String usersGson = preferences.getString("draratix_users", null);
        if (usersGson == null) {
            User user = new User(userId, distributorId);
            users = new ArrayList<>();
            users.add(user);
            return user;
        }

        Type type = new TypeToken<List<User>>() { }.getType();
        Gson gson;

        gson = ApiHelper.getInstance().getGson();

        users = gson.fromJson(usersGson, type);

        for (User user : users) {
            if (user.getUserId() != null && user.getUserId().equals(userId)) {
                if (user.getDistributorId() != null && user.getDistributorId().equals
                        (distributorId)) {
                    return user;
                }
            }
        }

        // A user not found in the saved list is added to users, so
        // setEnteredPostalCode can persist it.
        User newUser = new User(userId, distributorId);
        users.add(newUser);
        return newUser;
    }

    /**
     * Sets the entered postal code and stores it for the current user.
     *
     * @param postalCode value of the postal code entered
     *
     */
    public void setEnteredPostalCode(String postalCode) {
        Utils.assertRunningOnMainThread();
        user.setPostalCode(postalCode);
        // A null code updates the in-memory user but is never written to preferences.
        if (postalCode != null) {
            User currentUser = user;
            DraraTixHelper helper = this;
            Utils.assertRunningOnMainThread();

            // Only stored entries with the same user and distributor ids receive the code before
            // the whole list is written back.
            for (User user : helper.users) {
                if (currentUser.getUserId().equals(user.getUserId())
                        && currentUser.getDistributorId().equals(user.getDistributorId())) {
                    user.setPostalCode(currentUser.getPostalCode());
                }
            }

            Gson gson = ApiHelper.getInstance().getGson();
            String usersStringJson = gson.toJson(helper.users);
            helper.preferences.edit().putString("draratix_users", usersStringJson).apply();
        }
    }

    public String getUserAgent() {
        return userAgent;
    }

    public static Context getContext() {
        synchronized (lock) {
            return appContext;
        }
    }

    /**
     * Returns the last entered postal code
     *
     * @return value of the postal code entered or null if none was found
     *
     */
    public String getEnteredPostalCode() {
        return user.getPostalCode();
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String getAndroidId() {
        return androidId;
    }

    @Override
    public long getInternalStorageFreeSpace() {
        return  Utils.getAvailableInternalMemorySpace();
    }

    protected final synchronized void setLocation(Location location) {
        this.location = location;
    }

    public synchronized Location getCurrentLocation() {
        return location;
    }

    public synchronized String getCurrentPostalCode() {
        return currentPostalCode;
    }

    public synchronized void setCurrentPostalCode(String currentPostalCode) {
        this.currentPostalCode = currentPostalCode;
    }

    public synchronized String getCurrentCountryCode() {
        return currentCountryCode;
    }

    public synchronized void setCurrentCountryCode(String currentCountryCode) {
        this.currentCountryCode = currentCountryCode;
    }

    /**
     * All offer requests made through the helper use the "inventoryCheck" reason.
     */
    private static void requestInventoryCheck(OnOffersAvailableBaseImpl onOffersAvailableListener) {
        Utils.assertRunningOnMainThread();
        DraraTixOfferHolder.getInstance().requestOffers(onOffersAvailableListener, "inventoryCheck");
    }

    public boolean isInitialized() {
        Utils.assertRunningOnMainThread();
        return initialized;
    }

    @SuppressWarnings({"unused", "deprecation"})
    static protected void addPresentation(DraraTixPresentation draraTixPresentation) {
        Utils.assertRunningOnMainThread();
        DraraTixHelper.presentations.add(draraTixPresentation);
    }

    /**
     * Unlike resetInstance with arguments, this does not create a new helper; getInstance()
     * returns null until one is built again.
     */
    public synchronized static void resetInstance() {
        Utils.assertRunningOnMainThread();
        instance = null;
        DraraTixOfferHolder.getInstance().reset();
        ApiHelper.reset();
    }
}
