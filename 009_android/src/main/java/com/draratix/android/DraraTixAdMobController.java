/*
 * Bridges AdMob mediation, both rewarded video and custom-event interstitials, to the DraraTix SDK
 * through one shared instance that every adapter forwards to. Rewarded setup goes through
 * initialize, which checks for an Activity, stores the listener and adapter, records any user id
 * and starts DraraTixHelper. requestInterstitialAd does the same setup for interstitials and then
 * checks whether an ad is available. loadAd, showVideo and showInterstitial ask the lazily built
 * presentation whether an ad can be shown and launch HyprMarketplaceAdapterActivity. When DraraTix
 * calls back, isRewarded decides which listener hears about closing and whether a reward is
 * granted. The Activity reference, the listeners and the isLoading flag are shared by both ad
 * types, so setup must run before any load or show.
 */
package com.draratix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.OnContextChangedListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.DraraTixOfferHolder;
import com.draratix.android.sdk.DraraTixPresentation;
import com.draratix.android.sdk.api.data.Offer;

import java.lang.ref.WeakReference;
import java.util.UUID;

@Keep
/**
 * DraraTixAdMobController forwards internal calls from DraraTixAdMobAdapter to DraraTix SDK.
 */
final class DraraTixAdMobController implements CustomEventInterstitial, MediationRewardedVideoAdAdapter, OnContextChangedListener, DraraTixHelper.DraraTixListener {

    private static final String TAG = "DraraTixAdMobController";

    /**
     * Passed to DraraTixHelper as the property id and written into the initialization log line.
     */
    private static final String PROPERTY_ID = "DraraTixAdMobAdapter";
    /**
     * The preferences file and key under which the user id is kept, so the same id is reused
     * across launches.
     */
    private static final String PREFS = "DRARATIX_PREFS";
    private static final String USER_ID = "DRARATIX_USER_ID";
    private static final String OFFER_CANCELLED_MESSAGE = "HyprMarketplace reported an incomplete viewing.";

    private DraraTixPresentation presentation;
    /**
     * Held weakly so the controller does not keep a finished Activity alive. initialize,
     * requestInterstitialAd and onContextChanged replace it, and the show methods and user-id
     * helpers read it.
     */
    private WeakReference<Activity> activityWeakReference;
    private DraraTixAdMobAdapter rewardedAdapter;
    private CustomEventInterstitialListener mediationInterstitialListener;
    private MediationRewardedVideoAdListener mediationRewardedVideoAdListener;

    /**
     * Set to true by showVideo and to false by showInterstitial. onAdHide uses it to choose a
     * listener, and onOfferCompleted grants a reward only when it is true.
     */
    private boolean isRewarded = false;
    /**
     * One flag covers both ad types, so a pending rewarded load also blocks an interstitial
     * request and the reverse. It is cleared only inside the canShowAd callbacks.
     */
    private boolean isLoading = false;

    /**
     * Created eagerly; all adapter objects share this one state.
     */
    private static final DraraTixAdMobController INSTANCE = new DraraTixAdMobController();
    public static DraraTixAdMobController getInstance() {
        return INSTANCE;
    }

    private DraraTixAdMobController() {
        //Singleton
    }

    public void initialize(DraraTixAdMobAdapter adapter, Context context, MediationAdRequest mediationAdRequest, String unused, MediationRewardedVideoAdListener mediationRewardedVideoAdListener, Bundle serverParameters, Bundle mediationExtras) {
        // Stored before the context check so that the failure callback can name the adapter.
        rewardedAdapter = adapter;

        if (!isValidContext(context)) {
            mediationRewardedVideoAdListener.onInitializationFailed(rewardedAdapter, 1);
            return;
        }

        // The listener must be stored before the isInitialized check below, because isInitialized
        // requires it to be non-null.
        this.mediationRewardedVideoAdListener = mediationRewardedVideoAdListener;
        activityWeakReference = new WeakReference<>((Activity) context);
        String distId = getDistIdFromBundle(serverParameters);
        // With no distributor id, the method returns without reporting either success or failure
        // to the listener.
        if (distId == null) {
            return;
        }

        // setUserID reads preferences through the Activity stored just above, so this step has to
        // follow it.
        if (mediationExtras != null && mediationExtras.containsKey(DraraTixAdMobAdapter.MediationExtrasBundleBuilder.KEY_USER_ID)) {
            setUserID(mediationExtras.getString(DraraTixAdMobAdapter.MediationExtrasBundleBuilder.KEY_USER_ID));
        }

        initialize(context, distId);
        // For example, if the helper was already initialized by an earlier interstitial request,
        // the private initialize returns at once and success is still reported here.
        if (isInitialized()) {
            mediationRewardedVideoAdListener.onInitializationSucceeded(rewardedAdapter);
        } else {
            mediationRewardedVideoAdListener.onInitializationFailed(rewardedAdapter, 1);
        }
    }

    /**
     * This call is stubbed out and should not be called since associated rewardedAdapter
     * must be known for the controller to be able to work properly.
     */
    public void initialize(Context context, MediationAdRequest mediationAdRequest, String unused, MediationRewardedVideoAdListener mediationRewardedVideoAdListener, Bundle serverParameters, Bundle mediationExtras) {
        Log.e(TAG, "Please call initialize with adapter parameter.  This one is stubbed out.");
    }

    /**
     * Rewarded load: rejects overlapping loads, records any user id, then reports availability
     * asynchronously through canShowAd.
     */
    public void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameters, Bundle mediationExtras) {
        // A second load while one is pending is reported to the caller as a failed load.
        if (isLoading) {
            if (mediationRewardedVideoAdListener != null) {
                mediationRewardedVideoAdListener.onAdFailedToLoad(rewardedAdapter, AdRequest.ERROR_CODE_INTERNAL_ERROR);
            }
            return;
        }

        if (mediationRewardedVideoAdListener == null) {
            Log.e(TAG, "Rewarded Adapter not initialized");
        }

        isLoading = true;
        // setUserID reaches preferences through the stored Activity, so initialize or
        // requestInterstitialAd must already have set one.
        if (mediationExtras != null && mediationExtras.containsKey(DraraTixAdMobAdapter.MediationExtrasBundleBuilder.KEY_USER_ID)) {
            setUserID(mediationExtras.getString(DraraTixAdMobAdapter.MediationExtrasBundleBuilder.KEY_USER_ID));
        }

        // isLoading stays true until this callback runs. It then reports onAdLoaded, or failure
        // code 3 when no ad is available.
        getPresentation().canShowAd(new DraraTixOfferHolder.OnCanShowAdListener() {
            @Override
            public void onCanShowAd(boolean adAvailable) {
                if (adAvailable) {
                    mediationRewardedVideoAdListener.onAdLoaded(rewardedAdapter);
                } else {
                    mediationRewardedVideoAdListener.onAdFailedToLoad(rewardedAdapter, 3);
                }
                isLoading = false;
            }
        });
    }

    public void showVideo() {
        // With no live Activity, the listener is told the ad closed rather than that it failed.
        final Activity activity = activityWeakReference.get();
        if (activity == null) {
            Log.w(TAG, "An activity is required to show DraraTix, please call RewardedVideoAd#resume(Context) in your Activity's onResume.");
            mediationRewardedVideoAdListener.onAdClosed(rewardedAdapter);
            return;
        }

        // Set before availability is checked, so that later hide and completion callbacks are
        // routed to the rewarded listener.
        isRewarded = true;

        getPresentation().canShowAd(new DraraTixOfferHolder.OnCanShowAdListener() {
            @Override
            public void onCanShowAd(boolean adAvailable) {
                if (adAvailable) {
                    // Opened and started are reported before the ad screen is launched. If no ad
                    // is available, the listener hears nothing.
                    mediationRewardedVideoAdListener.onAdOpened(rewardedAdapter);

                    mediationRewardedVideoAdListener.onVideoStarted(rewardedAdapter);

                    Intent intent = new Intent(activity, HyprMarketplaceAdapterActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * All three must hold: the helper exists, the helper reports itself initialized, and a
     * rewarded listener has been stored.
     */
    public boolean isInitialized() {
        return DraraTixHelper.getInstance() != null &&
                DraraTixHelper.getInstance().isInitialized() &&
                mediationRewardedVideoAdListener != null;
    }

    public void onPause() {
        // do nothing
    }

    public void onResume() {
        // do nothing
    }

    public void onDestroy() {
        // do nothing
    }

    public void onContextChanged(Context context) {
        // A null or non-Activity context is ignored, and the previous Activity reference is kept.
        if (!isValidContext(context)) {
            return;
        }

        activityWeakReference = new WeakReference<>((Activity) context);
    }

    @Override
    public void onAdHide() {
        // After showVideo, the rewarded listener gets onAdClosed. After showInterstitial, the
        // interstitial listener gets onAdClosed. If the matching listener is null, nothing is
        // sent.
        if (isRewarded && mediationRewardedVideoAdListener != null) {
            mediationRewardedVideoAdListener.onAdClosed(rewardedAdapter);
        } else if (!isRewarded && mediationInterstitialListener != null) {
            mediationInterstitialListener.onAdClosed();
        }
    }

    @Deprecated
    @Override
    public void onNoContentAvailable() {
    }

    @Deprecated
    @Override
    public void onUserOptedOut() {
    }

    protected  DraraTixPresentation getPresentation() {
        // Built once on first use and reused by every availability check.
        if (presentation == null) {
            presentation = new DraraTixPresentation();
        }
        return presentation;
    }

    @Override
    public void onOfferCompleted(final Offer offer) {
        // Interstitial views grant nothing. The reward item reads its type and amount from the
        // offer each time it is asked.
        if (isRewarded) {
            mediationRewardedVideoAdListener.onRewarded(rewardedAdapter, new RewardItem() {
                @Override
                public String getType() {
                    return offer.getRewardText();
                }

                @Override
                public int getAmount() {
                    return offer.getRewardQuantity();
                }
            });
        }
    }

    @Override
    public void onOfferCancelled(Offer offer) {
        Log.d(TAG, OFFER_CANCELLED_MESSAGE);
    }

    private String getUserID() {
        // With no Activity, a fresh random id is returned and not stored, so each such call yields
        // a different id.
        if (activityWeakReference.get() == null) {
            return UUID.randomUUID().toString();
        }
        SharedPreferences sp = activityWeakReference.get().getSharedPreferences(PREFS, 0);
        String userID = sp.getString(USER_ID, null);
        // The first call with an Activity generates an id and persists it, and later calls return
        // that same id.
        if (userID == null) {
            userID = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(USER_ID, userID);
            editor.apply();
        }

        return userID;
    }

    private void setUserID(@NonNull String userID) {
        SharedPreferences sp = activityWeakReference.get().getSharedPreferences(PREFS, 0);
        final String storedId = sp.getString(USER_ID, null);
        // For example, if "a" is stored and "b" arrives, "b" is written and pushed to the helper.
        // The check below then finds the ids equal and does nothing more.
        if (!userID.equals(storedId)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(USER_ID, userID);
            editor.apply();

            if (DraraTixHelper.getInstance() != null) {
                DraraTixHelper.getInstance().setUserId(userID);
            }
        }

        // Covers the case where preferences already hold the id but the helper was started with a
        // different one.
        if (DraraTixHelper.getInstance() != null && !DraraTixHelper.getInstance().getUserId().equals(userID)) {
            DraraTixHelper.getInstance().setUserId(userID);
        }
    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle extras) {
        // A missing distributor id or a pending load is reported to the listener as a failed load.
        if (isLoading || serverParameter == null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            return;
        }

        if(!isValidContext(context)) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        isLoading = true;
        activityWeakReference = new WeakReference<>((Activity) context);
        if (extras != null && extras.containsKey(DraraTixAdMobAdapter.MediationExtrasBundleBuilder.KEY_USER_ID)) {
            setUserID(extras.getString(DraraTixAdMobAdapter.MediationExtrasBundleBuilder.KEY_USER_ID));
        }

        // serverParameter is used directly as the distributor id. Helper setup is skipped if the
        // helper is already initialized.
        initialize(context, serverParameter);
        // Stored before canShowAd, because the callback reports through this field.
        mediationInterstitialListener = listener;
        getPresentation().canShowAd(new DraraTixOfferHolder.OnCanShowAdListener() {
            @Override
            public void onCanShowAd(boolean adAvailable) {
                if (adAvailable) {
                    mediationInterstitialListener.onAdLoaded();
                } else {
                    mediationInterstitialListener.onAdFailedToLoad(3);
                }
                isLoading = false;
            }
        });
    }

    @Override
    public void showInterstitial() {
        final Activity activity = activityWeakReference.get();
        if (activity == null) {
            Log.w(TAG, "An activity is required to show DraraTix, please call RewardedVideoAd#resume(Context) in your Activity's onResume.");
            mediationInterstitialListener.onAdClosed();
            return;
        }

        // Routes onAdHide to the interstitial listener and stops onOfferCompleted from granting a
        // reward.
        isRewarded = false;

        // only show the ad once DraraTix reports one is available
        getPresentation().canShowAd(new DraraTixOfferHolder.OnCanShowAdListener() {
            @Override
            public void onCanShowAd(boolean adAvailable) {
                if (adAvailable) {
                    mediationInterstitialListener.onAdOpened();

                    Intent intent = new Intent(activity, HyprMarketplaceAdapterActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Nullable
    private String getDistIdFromBundle(@NonNull Bundle serverParameter) {
        // The distributor id is read from the "parameter" entry of the server bundle.
        String distributorID = serverParameter.getString("parameter");
        if (distributorID == null) {
            Log.w(TAG, "HyprMarketplace requires the custom event in the AdMob setup to be your distributor id.");
            return null;
        }

        return distributorID;
    }

    private void initialize(@NonNull Context context, @NonNull String distributorId) {
        // Once the helper is initialized, any distributor id passed by a later call is ignored.
        if (DraraTixHelper.getInstance() != null && DraraTixHelper.getInstance().isInitialized()) {
            return;
        }

        final String userId = getUserID();
        Log.d(TAG, "HyprMarketplace initializing with propertyID=" + PROPERTY_ID + ", distributorId=" + distributorId + " userId=" + userId);

        DraraTixHelper.getInstance(context, distributorId, PROPERTY_ID, getUserID(), false);
    }

    /**
     * DraraTix needs an Activity both to start its ad screen and to reach shared preferences.
     */
    private static boolean isValidContext(Context context) {
        if (context == null) {
            Log.w(TAG, "Context cannot be null.");
            return false;
        }
        // Callers cast the context to Activity right after a true result, so this check is what
        // makes that cast succeed.
        if (!(context instanceof Activity)) {
            Log.w(TAG, "Context is not an Activity. DraraTix requires an Activity context to load ads.");
            return false;
        }
        return true;
    }
}
