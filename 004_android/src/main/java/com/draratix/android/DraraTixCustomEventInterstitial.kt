/*
 * Adapts the DraraTix SDK to Google Mobile Ads mediation so it can load and show an interstitial
 * ad. loadInterstitialAd checks the context and server parameters, then initializes the SDK
 * through DraraTixInitController. Once the SDK is ready, it reserves the placement name in a set
 * shared by every instance of this class, builds one PlacementListener and loads the placement.
 * SDK events then flow through that listener to the load callback or to the show callback it
 * returns. showAd works only after a load has stored the context and listener, and it plays the ad
 * through the same listener.
 */
package com.draratix.android

import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.core.DraraTixIf.DraraTixInitializationListener
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.PlacementListener
import java.lang.ref.WeakReference
import java.util.HashSet

/**
 * Interstitial Ads Implementation of the [DraraTix custom event][Event]
 */
@Keep
class DraraTixCustomEventInterstitial: DraraTixCustomEvent(), MediationInterstitialAd {
    /**
     * Returned by onSuccess when the ad becomes available and null until then, so any show event
     * before that point is dropped by the safe calls.
     */
    internal var mediationInterstitialAdCallback: MediationInterstitialAdCallback? = null
    /**
     * Filled from the server parameters during load, falling back to "Interstitial". It is both
     * the key reserved in fullscreenPlacementSet and the name interstitialPlacement looks up.
     */
    internal var placementName: String = ""
    /**
     * Held weakly so the adapter does not keep the loading context alive; showAd treats a cleared
     * reference as a reason to end the show.
     */
    private var contextWeakReference: WeakReference<Context>? = null
    /**
     * Built only after initialization completes, and used both as the expiry listener and as the
     * listener passed to showAd.
     */
    private var placementListener: PlacementListener? = null

    /**
     * Looks the placement up again on each access from the current placementName, so it must not
     * be read before load has set the name.
     */
    private val interstitialPlacement: Placement
        get() = DraraTix.getPlacement(placementName)

    /**
     * Loads a [DraraTix interstitial ad][Event]
     * @param mediationAdConfiguration Provides the context and server parameters needed to load
     * Interstitial Ads
     * @param mediationAdLoadCallback Callback for handling the success and failure cases of loading
     * Interstitial Ads
     */
    override fun loadInterstitialAd(mediationAdConfiguration: MediationInterstitialAdConfiguration,
        mediationAdLoadCallback: MediationAdLoadCallback<MediationInterstitialAd,
                MediationInterstitialAdCallback>) {

        val context = mediationAdConfiguration.context
        // Each pre-check reports ERROR_CODE_NO_FILL and returns before any fields are written or
        // the SDK is touched.
        if (isInvalidContext(context)) {
            mediationAdLoadCallback.onFailure(/* adError = */ AdError(AdRequest.ERROR_CODE_NO_FILL,
                "Context is invalid", MEDIATION_DOMAIN)
            )
            return
        }

        val parameters = getParametersFromBundle(mediationAdConfiguration.serverParameters)
            ?: run {
                mediationAdLoadCallback.onFailure(/* adError = */ AdError(AdRequest.ERROR_CODE_NO_FILL,
                    "Server parameters are null", MEDIATION_DOMAIN)
                )
                return
            }
        // A missing distributor id also fails before the context and placement name are stored, so
        // earlier state from a previous load stays in place.
        val distributorId = getDistributorId(parameters)
            ?: run {
                Log.e(TAG, "Distributor is invalid, initialization failed")
                mediationAdLoadCallback.onFailure(/* adError = */ AdError(AdRequest.ERROR_CODE_NO_FILL,
                    "Distributor is invalid, initialization failed", MEDIATION_DOMAIN))
                return
            }
        contextWeakReference = WeakReference(context)
        placementName = getPlacementName(customParameters = parameters,
            defaultName = "Interstitial")

        // In Google Mobile Ads only the value 1 means child-directed; 0 and the unspecified value
        // -1 both give false here.
        val ageRestrictedUser = mediationAdConfiguration.taggedForChildDirectedTreatment() == 1

        DraraTixInitController.initializeSDKWithDistributorId(
            context = context,
            distributorID = distributorId,
            ageRestrictedUser = ageRestrictedUser,
            initializationListener = object : DraraTixInitializationListener {
                override fun initializationComplete() {
                    // The reservation allows one live load per placement name across all
                    // interstitial instances. For example, a second load of "Interstitial" while
                    // the first still holds it fails with no fill and leaves the first one
                    // untouched.
                    if (fullscreenPlacementSet.contains(placementName)) {
                        Log.e(TAG, "Placement already in use.")
                        mediationAdLoadCallback.onFailure(/* adError = */ AdError(
                            AdRequest.ERROR_CODE_NO_FILL, "Placement already in use.  No fill.", MEDIATION_DOMAIN))
                        return
                    } else {
                        fullscreenPlacementSet.add(placementName)
                    }
                    placementListener = object : PlacementListener {
                        override fun onAdExpired(placement: Placement) {
                            Log.d(TAG, "onAdExpired for placement ${placement.name}")
                            // Expiry frees the name for a later load but sends no event to the
                            // Google callback.
                            fullscreenPlacementSet.remove(placementName)
                        }

                        override fun onAdStarted(placement: Placement) {
                            mediationInterstitialAdCallback?.onAdOpened()
                        }

                        override fun onAdClosed(placement: Placement, wasAdFinished: Boolean) {
                            mediationInterstitialAdCallback?.onAdClosed()
                            // Freeing the name on close lets the next load of the same placement
                            // pass the reservation check.
                            fullscreenPlacementSet.remove(placementName)
                        }

                        override fun onAdDisplayError(placement: Placement, draraTixError: DraraTixErrors) {
                            Log.d(TAG, "onAdDisplayError for placement ${placement.name} with error $draraTixError")
                            // 19.0.1's interstitial callback has no show failure; a close ends the show.
                            mediationInterstitialAdCallback?.onAdClosed()
                            fullscreenPlacementSet.remove(placementName)
                        }

                        override fun onAdAvailable(placement: Placement) {
                            // The name stays reserved after success, so it is held until the ad
                            // closes, expires or fails to display.
                            mediationInterstitialAdCallback = mediationAdLoadCallback
                                .onSuccess(this@DraraTixCustomEventInterstitial)
                        }

                        override fun onAdNotAvailable(placement: Placement) {
                            mediationAdLoadCallback.onFailure(
                                /* adError = */ AdError(
                                    AdRequest.ERROR_CODE_NO_FILL,
                                    "Ad not available for placement ${placement.name}",
                                    MEDIATION_DOMAIN))
                            fullscreenPlacementSet.remove(placementName)
                        }
                    }
                    // Sdk is initialized, now attempt to load the ad
                    interstitialPlacement.setPlacementExpiryListener(placementListener)
                    // Turns the SDK's boolean load result into the listener's available or
                    // not-available branch, so both outcomes go through the same handlers as other
                    // placement events.
                    interstitialPlacement.loadAd { available -> placementListener?.let { if (available) it.onAdAvailable(interstitialPlacement) else it.onAdNotAvailable(interstitialPlacement) } }
                }

                // The name is reserved only inside initializationComplete, so a failed
                // initialization has nothing to release.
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
     * Shows the [Interstitial ad][Event]
     * @param context The context requesting to show the [DraraTix Interstitial Ad][Event]
     */
    override fun showAd(context: Context) {
        // Checks the context kept from load rather than the argument. If that context is gone, the
        // show is ended with onAdClosed, the only end signal this callback offers.
        if (contextWeakReference?.get() == null) {
            Log.w(TAG, "A valid Context is required to show DraraTix.")
            mediationInterstitialAdCallback?.onAdClosed()
            return
        }

        // Availability is checked again because the ad may have expired between load and show; if
        // so, the show is ended with onAdClosed.
        if (interstitialPlacement.isAdAvailable()) {
            placementListener?.let { interstitialPlacement.showAd(it) }
        } else {
            Log.w(TAG, "No ad available when requesting to show a interstitial ad.")
            mediationInterstitialAdCallback?.onAdClosed()
        }
    }

    companion object {
        private const val TAG = "DraraTixInterstitial"
        /**
         * Shared by all instances of this class through the companion object, and separate from
         * the rewarded adapter's set, so the same name can be reserved in both at once.
         */
        val fullscreenPlacementSet = HashSet<String>()
    }
}
