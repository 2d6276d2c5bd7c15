/*
 * Presents one public object to AdMob as both an interstitial custom event and a rewarded-video
 * mediation adapter, forwarding ad and context calls to a controller created with each adapter.
 * The rewarded initialize passes the adapter itself, so later controller callbacks name this
 * adapter to AdMob. The pause, resume and destroy hooks do nothing. The nested builder writes the
 * extras Bundle whose keys the controller reads back when parsing extras on initialize and each
 * load.
 */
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
import com.draratix.android.sdk.consent.ConsentStatus;

@Keep
/**
 * This acts as a wrapper class for the controller logic.
 *
 * @see DraraTixAdMobController
 */
public final class DraraTixAdMobAdapter implements CustomEventInterstitial, MediationRewardedVideoAdAdapter, OnContextChangedListener {
    private static final String TAG = "DraraTixAdMobAdapter";
    /**
     * Each adapter has its own controller, so loading flags, listeners and placements belong to
     * this instance, while consent is kept in the shared ConsentStatusHolder.
     */
    private DraraTixAdMobController draraTixAdMobController = new DraraTixAdMobController();

    public void initialize(Context context, MediationAdRequest mediationAdRequest, String unused, MediationRewardedVideoAdListener mediationRewardedVideoAdListener, Bundle serverParameters, Bundle mediationExtras) {
        // The adapter must be passed here; the controller's overload without it only logs an error
        // and never notifies the listener.
        draraTixAdMobController.initialize(this, context, mediationAdRequest, unused, mediationRewardedVideoAdListener, serverParameters, mediationExtras);
    }

    public void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameters, Bundle mediationExtras) {
        draraTixAdMobController.loadAd(mediationAdRequest, serverParameters, mediationExtras);
    }

    public void showVideo() {
        draraTixAdMobController.showVideo();
    }

    public boolean isInitialized() {
        return draraTixAdMobController.isInitialized();
    }

    public void onPause() { }

    public void onResume() { }

    public void onDestroy() { }

    public void onContextChanged(Context context) {
        // The controller ignores a null context and keeps its previous weak reference, so showing
        // still needs a live context.
        draraTixAdMobController.onContextChanged(context);
    }

    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String serverParameters, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        draraTixAdMobController.requestInterstitialAd(context, customEventInterstitialListener, serverParameters, mediationAdRequest, customEventExtras);
    }

    public void showInterstitial() {
        draraTixAdMobController.showInterstitial();
    }

    /**
     * Helper builder to unsure the proper configurations are set when working with this
     * custom event.
     *
     * userId - A shared unique identifying ID during game sessions.  If this is not included
     * in the buidler, a userId will be generated automatically.
     *
     * consentStatus - lets Hyprmarketplace know the status of user consent for
     * the EU/GDPR. If this is not set, CONSENT_STATUS_UNKNOWN will be sent.  @see ConsentStatus
     */
    public final static class MediationExtrasBundleBuilder {
        /**
         * These keys must match what the controller's parseExtras looks up, or user ID and consent
         * are silently ignored.
         */
        final static String KEY_USER_ID = "userId";
        final static String KEY_CONSENT_STATUS = "consentStatus";

        private String userId;
        private ConsentStatus consentStatus;

        public MediationExtrasBundleBuilder() {
            consentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN;
        }

        public MediationExtrasBundleBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Null maps to unknown, so build can always call getConsent without a null check.
         */
        public MediationExtrasBundleBuilder setConsentStatus(ConsentStatus consentStatus) {
            if (consentStatus == null) {
                this.consentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN;
            } else {
                this.consentStatus = consentStatus;
            }
            return this;
        }

        public Bundle build() {
            Bundle extras = new Bundle();

            // Leaving the key out lets the controller keep its stored user ID, or generate one,
            // rather than overwrite it.
            if (userId != null) {
                extras.putString(KEY_USER_ID, userId);
            }
            // The controller turns this string back with Integer.valueOf and indexes
            // ConsentStatus.values(), so it round-trips only when getConsent returns the
            // constant's position in values().
            extras.putString(KEY_CONSENT_STATUS, String.valueOf(consentStatus.getConsent()));
            return extras;
        }
    }
}
