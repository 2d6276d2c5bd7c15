/*
 * Adapts the DraraTix SDK to Google Mobile Ads mediation for rewarded ads. loadRewardedAd checks
 * the context and server parameters, then initializes the SDK through DraraTixInitController. Once
 * the SDK is ready, it reserves the placement name in a set shared by every instance of this class
 * and loads the placement through a single RewardedPlacementListener. That listener turns SDK
 * events into Google rewarded callbacks: open, video start, impression, reward, complete, close
 * and failed-to-show. showAd depends on a prior successful load for both the placement name and
 * the listener.
 */
package com.draratix.android

import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.rewarded.RewardItem
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.core.DraraTixIf.DraraTixInitializationListener
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.RewardedPlacementListener
import java.util.HashSet

/**
 * Rewarded Ads Implementation of the [DraraTix custom event][Event]
 */
@Keep
class DraraTixCustomEventRewarded: DraraTixCustomEvent(), MediationRewardedAd {
    /**
     * Set during load from the server parameters with "Rewarded" as fallback. It keys both the
     * fullscreenPlacementSet reservation and the rewardedPlacement lookup.
     */
    internal var placementName: String = ""
    /**
     * Obtained from onSuccess and null until the ad is available, so earlier reward or show events
     * are dropped by the safe calls.
     */
    internal var rewardedAdCallback: MediationRewardedAdCallback? = null
    /**
     * Created after initialization completes and used for both the expiry notification and showing
     * the ad.
     */
    private var placementListener: RewardedPlacementListener? = null

    /**
     * Resolved from placementName on every access, so its result follows whatever name the latest
     * load wrote.
     */
    private val rewardedPlacement: Placement
        get() = DraraTix.getPlacement(placementName)

    /**
     * Loads the [DraraTix rewarded ad][Event]
     * @param adConfiguration Provides the context and server parameters needed to load Rewarded Ads
     * @param mediationAdLoadCallback Callback for handling the success and failure cases of loading
     * Rewarded Ads
     */
    override fun loadRewardedAd(adConfiguration: MediationRewardedAdConfiguration,
            mediationAdLoadCallback: MediationAdLoadCallback<MediationRewardedAd,
                    MediationRewardedAdCallback>) {
        Log.d(TAG, "loadRewardedAd")

        val context = adConfiguration.context
        // Every pre-check reports no fill and returns before the SDK is initialized.
        if (isInvalidContext(context)) {
            mediationAdLoadCallback.onFailure(/* adError = */ AdError(AdRequest.ERROR_CODE_NO_FILL,
                    "Context is invalid", MEDIATION_DOMAIN))
            return
        }

        val parameters = getParametersFromBundle(adConfiguration.serverParameters)
            ?: run {
                mediationAdLoadCallback.onFailure(/* adError = */ AdError(AdRequest.ERROR_CODE_NO_FILL,
                    "Server parameters are null", MEDIATION_DOMAIN)
                )
                return
            }
        // Unlike the interstitial flow, placementName is written before the distributor check, so
        // a load that fails on the distributor still changes the name that showAd will look up.
        val distributorId = getDistributorId(parameters)
        placementName = getPlacementName(customParameters = parameters,
            defaultName = "Rewarded")

        // Only the Google value 1 counts as child-directed; 0 and the unspecified -1 both give
        // false.
        val ageRestrictedUser = adConfiguration.taggedForChildDirectedTreatment() == 1

        if (distributorId == null) {
            Log.e(TAG, "Distributor is invalid, initialization failed")
            mediationAdLoadCallback.onFailure(/* adError = */ AdError(AdRequest.ERROR_CODE_NO_FILL,
                "Distributor is invalid, initialization failed", MEDIATION_DOMAIN))
            return
        }

        DraraTixInitController.initializeSDKWithDistributorId(
            context = context,
            distributorID = distributorId,
            ageRestrictedUser = ageRestrictedUser,
            initializationListener = object : DraraTixInitializationListener {
                override fun initializationComplete() {
                    // The reservation allows at most one outstanding rewarded load per placement
                    // name across instances. A repeat load of a held name gets no fill while the
                    // first load keeps its reservation.
                    if (fullscreenPlacementSet.contains(placementName)) {
                        Log.e(TAG, "Placement already in use.")
                        mediationAdLoadCallback.onFailure(/* adError = */ AdError(
                            AdRequest.ERROR_CODE_NO_FILL, "Placement already in use.  No fill.", MEDIATION_DOMAIN))
                        return
                    } else {
                        fullscreenPlacementSet.add(placementName)
                    }
                    placementListener = object : RewardedPlacementListener {
                        // Wraps the SDK's reward name and value in a RewardItem. For example, a
                        // reward named coins with value 10 is reported as type "coins" with amount
                        // 10.
                        override fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int) {
                            rewardedAdCallback?.onUserEarnedReward(object : RewardItem {
                                override fun getType(): String {
                                    return rewardName
                                }

                                override fun getAmount(): Int {
                                    return rewardValue
                                }
                            }
                            )
                        }

                        // Unlike the interstitial adapter, expiry is also reported to Google as a
                        // failed show before the name is released.
                        override fun onAdExpired(placement: Placement) {
                            rewardedAdCallback?.onAdFailedToShow(
                                    /* adError = */ AdError(
                                    AdRequest.ERROR_CODE_NO_FILL,
                                    "Ad Expired for placement ${placement.name}.",
                                    MEDIATION_DOMAIN))
                            fullscreenPlacementSet.remove(placementName)
                        }

                        // These three calls fire in this order for each start: opened, video
                        // start, then impression.
                        override fun onAdStarted(placement: Placement) {
                            rewardedAdCallback?.onAdOpened()
                            rewardedAdCallback?.onVideoStart()
                            rewardedAdCallback?.reportAdImpression()
                        }

                        override fun onAdClosed(placement: Placement, wasAdFinished: Boolean) {
                            // Video complete is sent before close whatever wasAdFinished says, and
                            // the name is released afterwards so the placement can be loaded
                            // again.
                            rewardedAdCallback?.onVideoComplete()
                            rewardedAdCallback?.onAdClosed()
                            fullscreenPlacementSet.remove(placementName)
                        }

                        override fun onAdDisplayError(placement: Placement, draraTixError: DraraTixErrors) {
                            // Display errors use ERROR_CODE_INTERNAL_ERROR and carry the SDK
                            // error's name, while the other failures here use no fill.
                            rewardedAdCallback?.onAdFailedToShow(
                                    /* adError = */ AdError(
                                    AdRequest.ERROR_CODE_INTERNAL_ERROR,
                                    "Ad Display Error: ${draraTixError.name}",
                                    MEDIATION_DOMAIN))
                            fullscreenPlacementSet.remove(placementName)
                        }

                        override fun onAdAvailable(placement: Placement) {
                            // The placement name stays reserved after success and is released only
                            // by close, expiry or a display error.
                            rewardedAdCallback = mediationAdLoadCallback.
                                        onSuccess(this@DraraTixCustomEventRewarded)
                        }

                        override fun onAdNotAvailable(placement: Placement) {
                            mediationAdLoadCallback.onFailure(/* adError = */ AdError(
                                AdRequest.ERROR_CODE_NO_FILL,
                                "Ad not available for placement ${placement.name}",
                                MEDIATION_DOMAIN))
                            fullscreenPlacementSet.remove(placementName)
                        }
                    }

                    // Sdk is initialized, now attempt to load the ad.
                    rewardedPlacement.setPlacementExpiryListener(placementListener)
                    // Sends the boolean load result to the listener's available or not-available
                    // handler; the listener was assigned just above, so the let block runs in this
                    // flow.
                    rewardedPlacement.loadAd { available -> placementListener?.let { if (available) it.onAdAvailable(rewardedPlacement) else it.onAdNotAvailable(rewardedPlacement) } }
                }

                // No reservation exists yet at this point, so nothing is removed from the set.
                override fun initializationFailed() {
                    mediationAdLoadCallback.onFailure(
                        /* adError = */ AdError(
                            AdRequest.ERROR_CODE_NO_FILL,
                            "Initialization Failed",
                            MEDIATION_DOMAIN
                        )
                    )
                }
            }
        )
    }

    /**
     * Shows the [Rewarded ad][Event]
     * @param context The Context requesting to show the [Rewarded ad][Event]
     */
    override fun showAd(context: Context) {
        Log.d(TAG, "showAd")
        // This checks the placement again at show time; an ad that is no longer available is
        // reported as a failed show rather than a close.
        if (rewardedPlacement.isAdAvailable()) {
            placementListener?.let { rewardedPlacement.showAd(it) }
        } else {
            Log.w(TAG, "No ad available when requesting to show a rewarded ad.")
            if (rewardedAdCallback != null) {
                rewardedAdCallback?.onAdFailedToShow(AdError(AdRequest.ERROR_CODE_NO_FILL,
                    "No ad available when requesting to show a rewarded ad.", MEDIATION_DOMAIN))
            }
        }
    }

    companion object {
        private const val TAG = "DraraTixRewarded"
        /**
         * Belongs to this class's companion object alone, so rewarded reservations never block
         * interstitial loads of the same name.
         */
        val fullscreenPlacementSet = HashSet<String>()
    }
}
