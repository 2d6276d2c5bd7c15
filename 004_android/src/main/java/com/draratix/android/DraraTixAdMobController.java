package com.draratix.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.OnContextChangedListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.core.DraraTix;
import com.draratix.android.sdk.core.DraraTixErrors;
import com.draratix.android.sdk.core.DraraTixIf;
import com.draratix.android.sdk.core.DraraTixState;
import com.draratix.android.sdk.placement.Placement;
import com.draratix.android.sdk.placement.PlacementListener;
import com.draratix.android.sdk.placement.RewardedPlacementListener;

import java.lang.ref.WeakReference;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
/**
 * Controller logic for AdMob interstitial and rewarded ads, wrapped by {@link DraraTixAdMobAdapter}.
 */
final class DraraTixAdMobController implements CustomEventInterstitial, MediationRewardedVideoAdAdapter, OnContextChangedListener {
    private static final String TAG = "DraraTixAdMobController";
    private static final String PROPERTY_ID = "DraraTixAdMobAdapter";
    private WeakReference<Context> contextWeakReference;
    private MediationRewardedVideoAdListener mediationRewardedVideoAdListener;
    private CustomEventInterstitialListener mediationInterstitialListener;
    private Placement interstitialPlacement;
    private Placement rewardedPlacement;
    private PlacementListener interstitialPlacementListener;
    private RewardedPlacementListener rewardedPlacementListener;
    private boolean isRewarded = false;
    /**
     * A shared instance that nothing shown here uses; the adapter creates its own controller.
     */
    private static final DraraTixAdMobController INSTANCE = new DraraTixAdMobController();

    private DraraTixAdMobAdapter rewardedAdapter;
    /**
     * One flag covers both rewarded and interstitial loads, so while either load is pending, new
     * load requests are dropped.
     */
    private boolean isLoading = false;

    private static final String PREFS = "DRARATIX_PREFS";
    private static final String USER_ID = "DRARATIX_USER_ID";
    private static final String OFFER_CANCELLED_MESSAGE = "HyprMarketplace reported an incomplete viewing.";

    private String distributorId = null;

    public DraraTixAdMobController() { }

    public void initialize(final DraraTixAdMobAdapter adapter, Context context, MediationAdRequest mediationAdRequest, String unused, @NonNull MediationRewardedVideoAdListener mediationRewardedVideoAdListener, Bundle serverParameters, Bundle mediationExtras) {
        rewardedAdapter = adapter;
        // The adapter is stored first so that the failure callback can name it even when the
        // context is null.
        if (isInvalidContext(context)) {
            Log.e(TAG, "Context is invalid, initialization failed");
            mediationRewardedVideoAdListener.onInitializationFailed(rewardedAdapter, 1);
            return;
        }

        this.mediationRewardedVideoAdListener = mediationRewardedVideoAdListener;
        this.contextWeakReference = new WeakReference<>(context);

        // A null Bundle throws here; a missing "parameter" key yields null and fails
        // initialization.
        String parameter = getParametersFromBundle(serverParameters);
        if (parameter == null) {
            mediationRewardedVideoAdListener.onInitializationFailed(rewardedAdapter, 1);
            return;
        }

        // get the distributor id, if null, not able to initialize.  If present, passing the
        // information on the to main Initialize
        try {
            // Accepts {"distributorId": "..."}; any text that is not valid JSON is taken as the
            // distributor ID itself.
            JSONObject parameters = new JSONObject(parameter);
            distributorId = parameters.getString("distributorId");
        } catch (JSONException ex) {
            Log.d(TAG, "Error parsing server parameters, defaulting to old format of server parameters being a distributor ID.");
            distributorId = parameter;
        }

        // On this path no initialization callback is sent, so the listener hears nothing.
        if (distributorId == null) {
            Log.e(TAG, "distributor ID is null");
            return;
        }

        parseExtras(mediationExtras);

        // While the SDK is already initializing, no second initialize is started and a failure
        // is reported for this call.
        if (DraraTix.INSTANCE.getInitializationState() != DraraTixState.INITIALIZING) {
            // Forces reinitialization, so even a completed SDK runs again with the current user ID
            // and consent.
            initialize(context, distributorId, getUserID(), ConsentStatusHolder.getInstance().getConsentStatus(), true,  new DraraTixIf.DraraTixInitializationListener() {
                @Override
                public void initializationComplete() {
                    mediationRewardedVideoAdListener.onInitializationSucceeded(rewardedAdapter);
                }

                @Override
                public void initializationFailed() {
                    mediationRewardedVideoAdListener.onInitializationFailed(rewardedAdapter, 1);
                }
            });
        } else {
            mediationRewardedVideoAdListener.onInitializationFailed(rewardedAdapter, 1);
        }
    }

    public void initialize(Context context, MediationAdRequest mediationAdRequest, String unused, MediationRewardedVideoAdListener mediationRewardedVideoAdListener, Bundle serverParameters, Bundle mediationExtras) {
        Log.e(TAG, "Please call initialize with adapter parameter.  This one is stubbed out.");

        return;
    }

    public void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameters, Bundle mediationExtras) {
        // A load already in progress is reported to the listener as a failed load.
        if (isLoading) {
            if (mediationRewardedVideoAdListener != null) {
                mediationRewardedVideoAdListener.onAdFailedToLoad(rewardedAdapter, 0);
            }
            return;
        }

        // The listener is only set by a successful initialize, so this doubles as the
        // "initialized" check.
        if (mediationRewardedVideoAdListener == null) {
            Log.e(TAG, "Rewarded Adapter not initialized");
            return;
        }

        this.isLoading = true;

        String parameters = getParametersFromBundle(serverParameters);

        // get the placement name, if not available use "Rewarded" as the default placement name
        String placementName = "";
        try {
            JSONObject jParameters = new JSONObject(parameters != null ? parameters : "{}");
            // Only the placement name is read here; the distributor ID comes from the last
            // initialize.
            placementName = jParameters.getString("placementName");
        } catch (JSONException ex) {
            Log.d(TAG, "Error parsing server parameters, defaulting to placementName \"Rewarded\"");
            placementName = "Rewarded";
        }

        final String finalPlacementName = placementName;

        boolean userChanged = parseExtras(mediationExtras);

        // Clears isLoading and reports failure, so later loadAd calls can proceed.
        if (DraraTix.INSTANCE.getInitializationState() == DraraTixState.INITIALIZING) {
            isLoading = false;
            mediationRewardedVideoAdListener.onAdFailedToLoad(rewardedAdapter, 0);
        } else {
            // Reinitializes only when the extras changed the stored user ID; otherwise a completed
            // SDK goes straight to loading.
            initialize(this.contextWeakReference.get(), distributorId, getUserID(), ConsentStatusHolder.getInstance().getConsentStatus(), userChanged, new DraraTixIf.DraraTixInitializationListener() {
                @Override
                public void initializationComplete() {
                    loadRewardedPlacement(finalPlacementName);
                }

                @Override
                public void initializationFailed() {
                    isLoading = false;
                    mediationRewardedVideoAdListener.onAdFailedToLoad(rewardedAdapter, 0);
                }
            });
        }
    }

    /**
     * Replaces any earlier rewarded placement and its listener; isLoading is cleared only by
     * onAdAvailable or onAdNotAvailable.
     */
    private void loadRewardedPlacement(String placementName) {
        // get a new copy of the placement at the given name
        rewardedPlacement = DraraTix.INSTANCE.getPlacement(placementName);

        // setup the placement listener
        rewardedPlacementListener = new RewardedPlacementListener() {
            @Override
            public void onAdRewarded(Placement placement, final String rewardName, final int rewardValue) {
                mediationRewardedVideoAdListener.onRewarded(rewardedAdapter, new RewardItem() {
                    @Override
                    public String getType() {
                        return rewardName;
                    }

                    @Override
                    public int getAmount() {
                        return rewardValue;
                    }

                });
            }

            @Override
            public void onAdStarted(Placement placement) {
                mediationRewardedVideoAdListener.onAdOpened(rewardedAdapter);
                mediationRewardedVideoAdListener.onVideoStarted(rewardedAdapter);
            }

            @Override
            public void onAdClosed(Placement placement, boolean viewedCompletely) {
                mediationRewardedVideoAdListener.onAdClosed(rewardedAdapter);
            }

            @Override
            public void onAdDisplayError(Placement placement, DraraTixErrors errors) {
                // display errors are not reported to AdMob
            }

            @Override
            public void onAdAvailable(Placement placement) {
                mediationRewardedVideoAdListener.onAdLoaded(rewardedAdapter);
                // The listener is notified before the flag clears, so a load started from inside
                // the callback is dropped.
                isLoading = false;
            }

            @Override
            public void onAdNotAvailable(Placement placement) {
                mediationRewardedVideoAdListener.onAdFailedToLoad(rewardedAdapter, 3);
                isLoading = false;
            }
        };

        rewardedPlacement.loadAd(isAdAvailable -> { if (isAdAvailable) rewardedPlacementListener.onAdAvailable(rewardedPlacement); else rewardedPlacementListener.onAdNotAvailable(rewardedPlacement); });
    }

    public void showVideo() {
        // Throws NullPointerException if called before initialize has set the reference.
        if (contextWeakReference.get() == null) {
            Log.w(TAG, "An activity is required to show DraraTix, please call RewardedVideoAd#resume(Context) in your Activity's onResume.");
            mediationRewardedVideoAdListener.onAdClosed(rewardedAdapter);
            return;
        }

        // Marks the rewarded listener as the one onAdHide should notify.
        isRewarded = true;

        // When no ad is ready, nothing is shown and no callback is sent.
        if (rewardedPlacement.isAdAvailable()) {
            rewardedPlacement.showAd(rewardedPlacementListener);
        }
    }

    public boolean isInitialized() {
        // Requires both the SDK to be complete and this controller to have a listener, since the
        // SDK state is shared by all controllers.
        return DraraTix.INSTANCE.getInitializationState() == DraraTixState.INITIALIZATION_COMPLETE && mediationRewardedVideoAdListener != null;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onContextChanged(Context context) {
        // A null context is ignored and the previous reference is kept.
        if (isInvalidContext(context)) {
            return;
        }

        this.contextWeakReference = new WeakReference<>(context);
    }

    /**
     * Notifies the listener of the last shown ad type that the ad was closed.
     */
    public void onAdHide() {
        if (isRewarded && mediationRewardedVideoAdListener != null) {
            mediationRewardedVideoAdListener.onAdClosed(rewardedAdapter);
        } else if (!isRewarded && mediationInterstitialListener != null) {
            //This callback is when an interstitial is closed.
            mediationInterstitialListener.onAdClosed();
        }
    }

    /**
     * This gets the user ID set on this device.  If it doesn't exist, a unique id will be
     * generated and returned.  This is important for mediation and these settings are persisted.
     *
     * @return The user's unique identifier; a fresh random one if no context is available.
     */
    private String getUserID() {
        // Without a context the ID cannot be persisted, so each such call returns a different
        // random ID.
        if (contextWeakReference.get() == null) {
            return UUID.randomUUID().toString();
        }

        SharedPreferences sp = contextWeakReference.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        String userID = sp.getString(USER_ID, null);

        // The first ID generated is saved, so later calls with a context return the same value.
        if (userID == null) {
            userID = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sp.edit();

            editor.putString(USER_ID, userID);
            editor.apply();
        }

        return userID;
    }

    /**
     * Sets the value used to uniquely identify a user on the device.  @see #getUserID()
     *
     * @param userId A String identifying the user.
     * @return True/false if changed
     */
    private boolean setUserID(@NonNull String userId) {
        // Needs a live context: it fails if the weak reference was cleared or never set.
        SharedPreferences sp = contextWeakReference.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        String currentUserId = sp.getString(USER_ID, null);

        // only save the value if changed
        if(!userId.equals(currentUserId)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(USER_ID, userId);
            editor.apply();
            return true;
        }
        return false;
    }

    /**
     * Parses the userId and the ConsentStatus of the mediation extra's bundle
     * if available. A parameter is missing, or extras is null, default values will
     * be preserved in responses to server requests.
     *
     * NOTE: Keys for the extras bundle tie directly into the
     * {@link DraraTixAdMobAdapter.MediationExtrasBundleBuilder} class.
     *
     * @param mediationExtras the extras bundle, may be null
     * @return true if the stored userId changed
     */
    private boolean parseExtras(Bundle mediationExtras) {
        boolean userChanged = false;
        if (mediationExtras != null) {
            if (mediationExtras.containsKey(DraraTixAdMobAdapter.MediationExtrasBundleBuilder.KEY_USER_ID)) {
                // A key present with a null value reaches equals on null and throws.
                String userId = mediationExtras.getString(DraraTixAdMobAdapter.MediationExtrasBundleBuilder.KEY_USER_ID);
                userChanged = setUserID(userId);
            }
            if (mediationExtras.containsKey(DraraTixAdMobAdapter.MediationExtrasBundleBuilder.KEY_CONSENT_STATUS)) {
                String consent = mediationExtras.getString(DraraTixAdMobAdapter.MediationExtrasBundleBuilder.KEY_CONSENT_STATUS);
                // The string must be a valid ordinal, for example "1" selects values()[1];
                // non-numeric text or an out-of-range number throws.
                ConsentStatus consentStatus = ConsentStatus.values()[Integer.valueOf(consent)];
                ConsentStatusHolder.getInstance().setConsentStatus(consentStatus);
            }
        }
        return userChanged;
    }

    /**
     * {@link CustomEventInterstitial#requestInterstitialAd}
     */
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener,
        String serverParameter, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        // A null server parameter, a load in progress and an invalid context are reported as a
        // failed load.
        if (isLoading || serverParameter == null) {
            customEventInterstitialListener.onAdFailedToLoad(0);
            return;
        }

        if (isInvalidContext(context)) {
            customEventInterstitialListener.onAdFailedToLoad(1);
            return;
        }

        // mark as loading and keep the current context
        isLoading = true;
        // The context is kept before parseExtras, because setUserID reads it.
        contextWeakReference = new WeakReference<>(context);

        // set extras for this, and make sure the userId is current
        boolean userId = parseExtras(customEventExtras);

        // get the distributor id and placement name, falling back to the old format of the
        // server parameter being the distributor id
        String placementName = "";
        try {
            JSONObject jParameters = new JSONObject(serverParameter);
            distributorId = jParameters.getString("distributorId");
            // When JSON is valid but lacks placementName, the placement name defaults to
            // "Interstitial".
            placementName = jParameters.optString("placementName", "Interstitial");
        } catch (JSONException ex) {
            Log.d(TAG, "Error parsing server parameters, defaulting to old format of server parameters being a distributor ID, with placement name \"Interstitial\" ");
            distributorId = serverParameter;
            placementName = "Interstitial";
        }
        // save off the current interstitial listener
        mediationInterstitialListener = customEventInterstitialListener;
        final String finalPlacementName = placementName;

        if (DraraTix.INSTANCE.getInitializationState() == DraraTixState.INITIALIZING) {
            // As for rewarded loads, isLoading is cleared before this failure.
            isLoading = false;
            mediationInterstitialListener.onAdFailedToLoad(3);
        } else {
            // The boolean from parseExtras means "user ID changed" and forces reinitialization
            // when true.
            initialize(context, distributorId, getUserID(), ConsentStatusHolder.getInstance().getConsentStatus(), userId, new DraraTixIf.DraraTixInitializationListener() {
                @Override
                public void initializationComplete() {
                    // Fetched only after initialization completes, because the placement comes
                    // from the initialized SDK.
                    interstitialPlacement = DraraTix.INSTANCE.getPlacement(finalPlacementName);

                    interstitialPlacementListener = new PlacementListener() {
                        @Override
                        public void onAdStarted(Placement placement) {
                            mediationInterstitialListener.onAdOpened();
                        }

                        @Override
                        public void onAdClosed(Placement placement, boolean viewedCompletely) {
                            mediationInterstitialListener.onAdClosed();
                        }

                        @Override
                        public void onAdDisplayError(Placement placement, DraraTixErrors errors) {
                            // display errors are not reported to AdMob
                        }

                        @Override
                        public void onAdAvailable(Placement placement) {
                            mediationInterstitialListener.onAdLoaded();
                            isLoading = false;
                        }

                        @Override
                        public void onAdNotAvailable(Placement placement) {
                            mediationInterstitialListener.onAdFailedToLoad(3);
                            isLoading = false;
                        }
                    };

                    interstitialPlacement.loadAd(isAdAvailable -> { if (isAdAvailable) interstitialPlacementListener.onAdAvailable(interstitialPlacement); else interstitialPlacementListener.onAdNotAvailable(interstitialPlacement); });
                }

                @Override
                public void initializationFailed() {
                    isLoading = false;
                    mediationInterstitialListener.onAdFailedToLoad(3);
                }
            });
        }
    }

    /**
     * {@link CustomEventInterstitial#showInterstitial}
     */
    public void showInterstitial() {
        // Throws NullPointerException if no interstitial request has set the reference.
        if (contextWeakReference.get() == null) {
            Log.w(TAG, "A valid Context is required to show DraraTix, please call RewardedVideoAd#resume(Context) in your Activity's onResume.");
            mediationInterstitialListener.onAdClosed();
            return;
        }

        // Routes onAdHide to the interstitial listener.
        isRewarded = false;
        // A later call on a null placement throws if initialization never completed.
        if (interstitialPlacement.isAdAvailable()) {
            interstitialPlacement.showAd(interstitialPlacementListener);
        }
    }

    private void initialize(@NonNull Context context, @NonNull String distributorId, String userId, ConsentStatus consentStatus, boolean forceReinitialize, DraraTixIf.DraraTixInitializationListener listener) {
        // Skips the SDK call when it is already complete and nothing requires a new run.
        if (DraraTix.INSTANCE.getInitializationState() == DraraTixState.INITIALIZATION_COMPLETE && !forceReinitialize) {
            listener.initializationComplete();
            return;
        }

        if (userId == null) {
            userId = this.getUserID();
        }

        if (consentStatus == null) {
            consentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN;
        }

        Log.d(TAG, "HyprMarketplace initializing with propertyID=" + PROPERTY_ID + ", distributorId=" + distributorId + ", userId=" + userId + ", consentStatus=" + consentStatus);
        // The listener is handed to the SDK, and the caller's callbacks run when it finishes.
        DraraTix.INSTANCE.initialize(context, distributorId, userId, consentStatus, listener);
    }

    /**
     * This looks into the bundle for the parameter key, which is used as the distributorId by default but can
     * be anything the developer needs.  If the parameter key is unable to be found, the return will
     * be null and no ads will be shown.
     *
     * @param serverParameters The parameter set up in AdMob for the custom event.
     * @return String parameter from server parameters.
     */
    @Nullable
    private String getParametersFromBundle(@NonNull Bundle serverParameters) {
        // Reads the AdMob custom event "parameter" key, which holds either JSON or a plain
        // distributor ID.
        String distributorId = serverParameters.getString("parameter");
        if (distributorId == null) {
            Log.w(TAG, "HyprMarketplace requires the custom event in the AdMob setup to be your distributor id.");
            return null;
        }
        return distributorId;
    }

    /**
     * Quick helper to check the context used in this adapter.
     *
     * @param context used in this adapter
     * @return true if the context is null
     */
    private static boolean isInvalidContext(Context context) {
        if (context == null) {
            Log.w(TAG, "Context cannot be null.");
            return true;
        }
        return false;
    }
}
