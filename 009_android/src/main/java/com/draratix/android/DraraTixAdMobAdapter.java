package com.draratix.android;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.OnContextChangedListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

/**
 * DraraTixAdMobAdapter is a wrapper class that forwards methods to DraraTixAdMobController.
 */
@SuppressWarnings("unused")
@Keep
public final class DraraTixAdMobAdapter implements CustomEventInterstitial,
        MediationRewardedVideoAdAdapter, OnContextChangedListener {
    /**
     * Log tag for this adapter; the controller logs under its own tag.
     */
    private static final String TAG = "DraraTixAdMobAdapter";

    /**
     * Use this class to build a mediation extras {@link Bundle} which can be passed to the {@link com.google.android.gms.ads.reward.RewardedVideoAd#loadAd(String, AdRequest, Bundle)} call when requesting video ad.
     */
    public static final class MediationExtrasBundleBuilder {
        /**
         * Bundle key read back by the controller in initialize, loadAd and requestInterstitialAd;
         * changing it breaks user id forwarding.
         */
        static final String KEY_USER_ID = "userId";
        private String userId;

        /**
         * Sets a user id associated with this mediation extras.
         * User id allows the HyprMarketplace SDK server to post the reward to your gaming backend in order to associate
         * the in app currency for a particular user.
         * @param userId is any arbitrary string that your game backend can key off of to assign reward to particular player.
         * @return this builder
         */
        public MediationExtrasBundleBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Returns a bundle that should be passed to the loadAd call for DraraTix client to retrieve the user id and other extras.
         * @return Bundle object, using keys "userId"
         */
        public Bundle build() {
            // A null user id is still stored under the key, so the controller sees the key present
            // and passes null on to setUserID.
            Bundle extras = new Bundle();
            extras.putString(KEY_USER_ID, userId);
            return extras;
        }
    }

    @Override
    public void requestInterstitialAd(Context context,
                                      CustomEventInterstitialListener listener, String serverParameter,
                                      MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        // All adapter instances share one controller singleton, so state such as the listeners and
        // the loading flag is common to every adapter.
        DraraTixAdMobController.getInstance().requestInterstitialAd(context, listener, serverParameter, mediationAdRequest, customEventExtras);
    }

    @Override
    public void showInterstitial() {
        DraraTixAdMobController.getInstance().showInterstitial();
    }

    @Override
    public void initialize(Context context, MediationAdRequest mediationAdRequest, String unused, MediationRewardedVideoAdListener mediationRewardedVideoAdListener, Bundle serverParameters, Bundle mediationExtras) {
        // Passes this adapter so the controller can hand it back in every rewarded listener
        // callback.
        DraraTixAdMobController.getInstance().initialize(this, context, mediationAdRequest, unused, mediationRewardedVideoAdListener, serverParameters, mediationExtras);
    }

    public void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameters, Bundle mediationExtras) {
        DraraTixAdMobController.getInstance().loadAd(mediationAdRequest, serverParameters, mediationExtras);
    }

    public void showVideo() {
        DraraTixAdMobController.getInstance().showVideo();
    }

    /**
     * True only once the DraraTix helper is initialized and a rewarded listener has been stored by
     * initialize.
     */
    public boolean isInitialized() {
        return DraraTixAdMobController.getInstance().isInitialized();
    }

    @Override
    public void onPause() {
        // do nothing
    }

    @Override
    public void onResume() {
        // do nothing
    }

    @Override
    public void onDestroy() {
        // do nothing
    }

    @Override
    public void onContextChanged(Context context) {
        // Context changes are the only way the controller learns of a new Activity after loading;
        // a non-Activity context is ignored.
        DraraTixAdMobController.getInstance().onContextChanged(context);
    }
}
