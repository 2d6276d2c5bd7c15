/*
 * Serves DraraTix banners through Google Mobile Ads mediation. loadBannerAd checks the context and
 * server parameters and reads a distributor ID. It then starts the SDK through
 * DraraTixInitController, creates a DraraTixBannerView and loads it, routing the boolean result
 * into a listener that reports success or failure to the mediation load callback. After a
 * successful load, attachJob is a 10-minute timer that destroys a banner nobody has requested, and
 * mediationBannerAdCallback forwards SDK events such as clicks and impressions. The adapter also
 * listens for the view's detachment from its window, which cancels the timer, drops the callback
 * and destroys the view.
 */
package com.draratix.android

import android.content.Context
import android.util.Log
import android.view.View

import androidx.annotation.Keep

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.draratix.android.sdk.banner.DraraTixBannerListener
import com.draratix.android.sdk.banner.DraraTixBannerSize
import com.draratix.android.sdk.banner.DraraTixBannerView
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.core.DraraTixIf.DraraTixInitializationListener

import java.lang.ref.WeakReference

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.MainScope

@Keep
class DraraTixCustomEventBanner : DraraTixCustomEvent(), View.OnAttachStateChangeListener {
    /**
     * Set from onSuccess once a banner loads and cleared on detach; while it is null, listener
     * events are dropped by the safe calls.
     */
    private var mediationBannerAdCallback : MediationBannerAdCallback? = null
    private var placementName = ""
    private var contextWeakReference: WeakReference<Context>? = null
    /**
     * Pending destroy timer for a loaded banner; it is cancelled and nulled when the view is
     * requested or detached, and nulled when it fires.
     */
    private var attachJob : Job? = null

    companion object {
        private const val TAG = "DraraTixBanner"
    }

    override fun loadBannerAd(
        mediationAdConfiguration: MediationBannerAdConfiguration,
        mediationAdLoadCallback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        Log.d(TAG, "Banner Ad requested for ${hashCode()}")
        val context: Context = mediationAdConfiguration.context
        // Every failure path in this method reports ERROR_CODE_NO_FILL with MEDIATION_DOMAIN.
        if(isInvalidContext(context)) {
            mediationAdLoadCallback.onFailure(AdError(
                AdRequest.ERROR_CODE_NO_FILL,
                "Context is invalid", MEDIATION_DOMAIN))
        }
        else {
            val bundle = mediationAdConfiguration.serverParameters
            val parameterMap = getParametersFromBundle(bundle)

            if (parameterMap == null) {
                mediationAdLoadCallback.onFailure(AdError(
                    AdRequest.ERROR_CODE_NO_FILL,
                    "Server parameters are null", MEDIATION_DOMAIN))
            } else {

                // A null distributor ID skips the whole load and falls through to the run block
                // below, which fails the request.
                getDistributorId(parameterMap)?.let { distributorID ->
                    val adSize = mediationAdConfiguration.adSize
                    // Weak reference so that we don't have a potential memory leak on the context
                    contextWeakReference = WeakReference(context)
                        // Kept in a field because the failure message in onAdFailedToLoad reads it
                        // later; an empty string is passed as the second argument.
                        placementName = getPlacementName(parameterMap, "")
                        // True only when the request is tagged for child-directed treatment; this
                        // flag is what gets passed as the third argument of
                        // initializeSDKWithDistributorId.
                        val consent = mediationAdConfiguration.taggedForChildDirectedTreatment() == TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                        DraraTixInitController.initializeSDKWithDistributorId(
                            context,
                            distributorID,
                            consent,
                            object : DraraTixInitializationListener {
                                // Runs after SDK start-up succeeds; only from here is a banner
                                // view built, with the stored placement and the mediation size
                                // converted by getAdSize.
                                override fun initializationComplete() {
                                    // Initialize banner
                                    val adView =
                                        DraraTixBannerView(context, null, placementName, getAdSize(adSize))
                                    // onAdLoaded and onAdFailedToLoad are plain methods, not
                                    // overrides, and are invoked directly from the loadAd result
                                    // below; the remaining methods are SDK callbacks.
                                    val bannerListener = object : DraraTixBannerListener {
                                        fun onAdLoaded(ad: DraraTixBannerView) {
                                            // Registered before the view is handed to mediation,
                                            // so that its later detachment runs this adapter's
                                            // cleanup.
                                            ad.addOnAttachStateChangeListener(this@DraraTixCustomEventBanner)

                                            Log.d(TAG, "onAdLoaded")

                                            // Destroy the banner if it is not requested within 10 minutes
                                            attachJob = MainScope().launch {
                                                // 600_000 ms is 600 s; the coroutine runs in
                                                // MainScope, so the destroy happens on the main
                                                // thread.
                                                delay(600_000L)
                                                Log.d(TAG, "Banner not requested within 10m.  Destroying")
                                                ad.destroy()
                                                attachJob = null
                                            }

                                            // onSuccess returns the callback used for later
                                            // events; the lambda is the view getter that mediation
                                            // calls when it needs the banner.
                                            val adCallback = mediationAdLoadCallback.onSuccess(
                                                MediationBannerAd {
                                                    Log.d(TAG, "Banner View Requested")
                                                    // Cancelling here keeps a requested banner alive
                                                    // past the 10-minute timer.
                                                    attachJob?.cancel()
                                                    attachJob = null
                                                    ad
                                                })
                                            // The impression is reported when the SDK signals
                                            // it, in onAdImpression.
                                            mediationBannerAdCallback = adCallback
                                        }

                                        fun onAdFailedToLoad(
                                            ad: DraraTixBannerView,
                                            error: DraraTixErrors
                                        ) {
                                            Log.e(TAG, "onAdFailedToLoad: $error")
                                            // Reports no fill with the placement name and SDK
                                            // error, then destroys the view; no event callback is
                                            // stored on this path.
                                            mediationAdLoadCallback.onFailure(AdError(
                                                AdRequest.ERROR_CODE_NO_FILL,
                                                "Ad not available for placement $placementName:  $error",
                                                MEDIATION_DOMAIN
                                            ))
                                            ad.destroy()
                                        }

                                        override fun onAdClicked(ad: DraraTixBannerView) {
                                            Log.d(TAG, "onAdClicked")
                                            // Forwarded only between onSuccess and detachment,
                                            // while the callback field is set.
                                            mediationBannerAdCallback?.reportAdClicked()
                                        }

                                        override fun onAdOpened(ad: DraraTixBannerView) {
                                            Log.d(TAG, "onAdOpened")
                                            mediationBannerAdCallback?.onAdOpened()
                                        }

                                        override fun onAdClosed(ad: DraraTixBannerView) {
                                            Log.d(TAG, "onAdClosed")
                                            mediationBannerAdCallback?.onAdClosed()
                                        }

                                        override fun onAdLeftApplication(ad: DraraTixBannerView) {
                                            Log.d(TAG, "onAdLeftApplication")
                                            mediationBannerAdCallback?.onAdLeftApplication()
                                        }

                                        // The impression is reported when the SDK signals it.
                                        override fun onAdImpression(view: DraraTixBannerView) {
                                            Log.d(TAG, "onAdImpression")
                                            mediationBannerAdCallback?.reportAdImpression()
                                        }
                                    }
                                    adView.listener = bannerListener

                                    // The boolean result picks the listener method; a false result
                                    // always reaches onAdFailedToLoad with DraraTixErrors.NO_FILL.
                                    adView.loadAd { loaded -> if (loaded) bannerListener.onAdLoaded(adView) else bannerListener.onAdFailedToLoad(adView, DraraTixErrors.NO_FILL) }
                                }

                                // A failed SDK start-up ends the request with no fill, and no
                                // banner view is created.
                                override fun initializationFailed() {
                                    mediationAdLoadCallback.onFailure(
                                        AdError(AdRequest.ERROR_CODE_NO_FILL, "Initialization Failed", MEDIATION_DOMAIN)
                                    )
                                }
                            }
                        )
                    } ?: run  {
                    // Reached only when getDistributorId returned null.
                    val errorMessage = "Distributor is invalid, initialization failed"
                    Log.e(TAG, errorMessage)
                    mediationAdLoadCallback.onFailure(
                        AdError(AdRequest.ERROR_CODE_NO_FILL, errorMessage, MEDIATION_DOMAIN)
                    )
                }
            }
        }
    }

    /**
     * Copies the mediation size's width and height into a custom DraraTix size, so a 320x50
     * request becomes DraraTixAdSizeCustom(320, 50).
     */
    private fun getAdSize(adSize: AdSize): DraraTixBannerSize {
        return DraraTixBannerSize.DraraTixAdSizeCustom(adSize.width, adSize.height)
    }

    override fun onViewAttachedToWindow(v: View) {
        Log.d(TAG, "Banner attached to window")
    }

    /**
     * The cast holds for this class's own registration, since the adapter is added as a listener
     * only to the loaded DraraTixBannerView. Clearing the callback before destroy stops later SDK
     * events from being forwarded for a destroyed view.
     */
    override fun onViewDetachedFromWindow(v: View) {
        Log.d(TAG, "Banner detached from window ${hashCode()}")
        attachJob?.cancel()
        attachJob = null
        mediationBannerAdCallback = null
        (v as DraraTixBannerView).destroy()
    }
}
