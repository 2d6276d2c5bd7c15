/*
 * Bridges the Google Mobile Ads mediation adapter API to a DraraTix rewarded placement.
 * loadRewardedAd checks the context and server parameters, stores the placement name and asks
 * DraraTixInitController to start the SDK. Once startup completes, it attaches a placement
 * listener and starts the load. The listener turns placement events into mediation callbacks:
 * onAdAvailable hands this object to the load callback and keeps the returned
 * MediationRewardedAdCallback, which later events and showAd report through. showAd depends on an
 * earlier load, because both it and the listener look up the placement by the name that
 * loadRewardedAd stored.
 */
package com.draratix.android

import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.VersionInfo
import com.google.android.gms.ads.rewarded.RewardItem
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.core.DraraTixIf.DraraTixInitializationListener
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.RewardedPlacementListener

@Keep
class DraraTixCustomEventRewarded : Adapter(), MediationRewardedAd {
    /**
     * Each loadRewardedAd call overwrites this, so a later load on the same instance redirects
     * rewardedPlacement to the newest name.
     */
    private var placementName: String = ""

    /**
     * The SDK is asked for the placement on every access rather than once, so it always matches
     * whatever placementName holds at that moment.
     */
    private val rewardedPlacement: Placement
        get() = DraraTix.getPlacement(placementName)

    companion object {
        private const val TAG = "DraraTixRewarded"
    }
    /**
     * Null until onAdAvailable stores the callback returned by onSuccess; every use is null-safe,
     * so events that arrive before then are dropped without a report.
     */
    internal var rewardedAdCallback: MediationRewardedAdCallback? = null

    override fun initialize(
        context: Context, initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: List<MediationConfiguration>
    ) {
        // Reports success at once without touching the SDK; the real startup happens later, in
        // loadRewardedAd, through DraraTixInitController.
        Log.d(TAG, "DraraTixCustomEventRewarded initialize not supported.")
        initializationCompleteCallback.onInitializationSucceeded()
    }

    override fun getVersionInfo(): VersionInfo {
        return VersionInfo(0, 0, 430)
    }

    override fun getSDKVersionInfo(): VersionInfo {
        val versionString = "6.0.3"
        // The regex escapes the dot so the split is on literal dots, and exactly three parts are
        // read, so "6.0.3" yields 6, 0 and 3; a string with fewer than three parts would throw on
        // indexing.
        val splits = versionString.split("\\.".toRegex()).toTypedArray()

        val major = Integer.parseInt(splits[0])
        val minor = Integer.parseInt(splits[1])
        val micro = Integer.parseInt(splits[2])
        return VersionInfo(major, minor, micro)
    }

    override fun loadRewardedAd(
        adConfiguration: MediationRewardedAdConfiguration,
        mediationAdLoadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        Log.d(TAG, "loadRewardedAd")

        val context = adConfiguration.context
        // A null context fails the load with a no-fill error before any parameter parsing.
        if (isInvalidContext(context)) {
            mediationAdLoadCallback.onFailure(AdError(AdRequest.ERROR_CODE_NO_FILL, "Context is invalid", MEDIATION_DOMAIN))
            return
        }

        val serverParameters = adConfiguration.serverParameters
        // The "parameter" entry holds the raw custom string, which may be JSON or a bare
        // distributor ID.
        val customParameters = getParametersFromBundle(serverParameters)
        if (customParameters == null) {
            mediationAdLoadCallback.onFailure(AdError(AdRequest.ERROR_CODE_NO_FILL, "Server parameters are null", MEDIATION_DOMAIN))
            return
        }

        val distributorId = getDistributorId(customParameters)
        // Falls back to "Rewarded" when the string is not JSON or has no placementName key.
        placementName = getPlacementName(customParameters, "Rewarded")
        // Only an explicit child-directed TRUE tag marks the user age-restricted; FALSE and
        // unspecified both give false.
        val ageRestrictedUser = adConfiguration.taggedForChildDirectedTreatment() == RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE

        // Null here means the string parsed as JSON but had no distributorId key in any letter
        // case; a non-JSON string was already taken whole as the ID.
        if (distributorId == null) {
            Log.e(TAG, "Distributor is invalid, initialization failed")
            mediationAdLoadCallback.onFailure(AdError(AdRequest.ERROR_CODE_NO_FILL, "Distributor is invalid, initialization failed", MEDIATION_DOMAIN))
            return
        }

        // The listener runs at once when the SDK is already started for the same user; otherwise
        // it runs when the controller broadcasts. A distributor ID that differs from the pinned
        // one ends in initializationFailed.
        DraraTixInitController.initializeSDKWithDistributorId(context, distributorId, ageRestrictedUser,
            object : DraraTixInitializationListener {
                override fun initializationComplete() {
                    // The listener is attached before loadAd so that the availability result of
                    // this load has somewhere to go.
                    rewardedPlacement.setPlacementListener(object: RewardedPlacementListener {
                        override fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int) {
                            rewardedAdCallback?.onUserEarnedReward(object : RewardItem {
                                override fun getType(): String = rewardName
                                override fun getAmount(): Int = rewardValue
                            })
                        }

                        // Reported through the show callback, so an expiry is only surfaced after
                        // onAdAvailable has stored it.
                        override fun onAdExpired(placement: Placement) {
                            rewardedAdCallback?.onAdFailedToShow(AdError(AdRequest.ERROR_CODE_NO_FILL, "Ad Expired for placement ${placement.name}.", MEDIATION_DOMAIN))
                        }

                        // A single start event fans out to opened, video start and impression, in
                        // that order.
                        override fun onAdStarted(placement: Placement) {
                            rewardedAdCallback?.onAdOpened()
                            rewardedAdCallback?.onVideoStart()
                            rewardedAdCallback?.reportAdImpression()
                        }

                        override fun onAdClosed(placement: Placement, finished: Boolean) {
                            rewardedAdCallback?.onVideoComplete()
                            rewardedAdCallback?.onAdClosed()
                        }

                        override fun onAdDisplayError(placement: Placement, draraTixError: DraraTixErrors) {
                            rewardedAdCallback?.onAdFailedToShow(AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "Ad Display Error: ${draraTixError.name}", MEDIATION_DOMAIN))
                        }

                        override fun onAdAvailable(placement: Placement) {
                            // Answers the load with success and keeps the returned show callback
                            // for later placement events and for showAd.
                            rewardedAdCallback = mediationAdLoadCallback.onSuccess(this@DraraTixCustomEventRewarded)
                        }

                        override fun onAdNotAvailable(placement: Placement) {
                            // Fails the load itself, because no show callback exists yet at this
                            // point.
                            mediationAdLoadCallback.onFailure(AdError(AdRequest.ERROR_CODE_NO_FILL, "Ad not available for placement ${placement.name}", MEDIATION_DOMAIN))
                        }
                    })
                    rewardedPlacement.loadAd()
                }

                override fun initializationFailed() {
                    // Reached when the SDK's startup fails and also when the controller rejects a
                    // second distributor ID.
                    mediationAdLoadCallback.onFailure(AdError(AdRequest.ERROR_CODE_NO_FILL, "Initialization Failed", MEDIATION_DOMAIN))
                }
            })
    }

    override fun showAd(context: Context) {
        Log.d(TAG, "showAd")
        // Availability is checked again at show time. If nothing is ready, the failure goes
        // through the show callback, which stays null when no load has succeeded.
        if (rewardedPlacement.isAdAvailable) {
            rewardedPlacement.showAd()
        } else {
            Log.w(TAG, "No ad available when requesting to show a rewarded ad.")
            rewardedAdCallback?.onAdFailedToShow(AdError(AdRequest.ERROR_CODE_NO_FILL, "No ad available when requesting to show a rewarded ad.", MEDIATION_DOMAIN))
        }
    }
}
