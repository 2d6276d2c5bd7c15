package com.draratix.android

import android.app.Activity
import androidx.annotation.Keep
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdViewAdapter
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.MaxInterstitialAdapter
import com.applovin.mediation.adapter.MaxRewardedAdapter
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.MediationAdapterBase
import com.applovin.sdk.AppLovinSdk
import com.draratix.android.maxadapter.BuildConfig
import com.draratix.android.sdk.banner.DraraTixBannerSize
import com.draratix.android.sdk.banner.DraraTixBannerView
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.core.DraraTixMediationProvider
import com.draratix.android.sdk.placement.DraraTixRewardedShowListener
import com.draratix.android.sdk.placement.DraraTixShowListener
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * The AppLovin MAX entry class: MAX creates it by name and calls it to initialize the DraraTix SDK
 * and to load and show interstitial, rewarded and banner ads. The placement name is MAX's third
 * party placement id; the distributor id is the network's app id in the server parameters.
 */
@Keep
class DraraTixMaxAdapter(sdk: AppLovinSdk) : MediationAdapterBase(sdk), MaxInterstitialAdapter,
    MaxRewardedAdapter, MaxAdViewAdapter {

    /**
     * The banner of the last ad view load; AdViewAdLoadListener hands it to MAX once it loaded.
     */
    var adView: DraraTixBannerView? = null

    companion object {
        private const val TAG = "DraraTixMaxAdapter"
        private const val DISTRIBUTOR_ID_KEY = "app_id"

        /**
         * Shared by every adapter instance; set by the init listener before MAX is told.
         */
        var initializationStatus: MaxAdapter.InitializationStatus? = null
    }

    override fun initialize(
        parameters: MaxAdapterInitializationParameters,
        activity: Activity?,
        onCompletionListener: MaxAdapter.OnCompletionListener
    ) {
        val distributorId = parameters.serverParameters.getString(DISTRIBUTOR_ID_KEY)
        if (distributorId.isNullOrEmpty()) {
            DraraTixLog.d(TAG, "No distributor id in the server parameters")
            initializationStatus = MaxAdapter.InitializationStatus.INITIALIZED_FAILURE
            onCompletionListener.onCompletion(initializationStatus, "Missing distributor id")
            return
        }
        initializationStatus = MaxAdapter.InitializationStatus.INITIALIZING
        DraraTix.setMediationProvider(DraraTixMediationProvider.APPLOVIN_MAX, AppLovinSdk.VERSION,
            BuildConfig.DRARATIX_MAX_ADAPTER_VERSION)
        DraraTix.initialize(activity ?: applicationContext, distributorId,
            DraraTixMaxAdapterInitializationListener(distributorId, onCompletionListener))
    }

    override fun getSdkVersion(): String = BuildConfig.DRARATIX_SDK_VERSION

    override fun getAdapterVersion(): String = BuildConfig.DRARATIX_MAX_ADAPTER_VERSION

    override fun onDestroy() {
        adView?.destroy()
        adView = null
    }

    override fun loadInterstitialAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity?,
        listener: MaxInterstitialAdapterListener
    ) {
        val placementId = parameters.thirdPartyAdPlacementId
        DraraTix.getPlacement(placementId).loadAd(InterstitialAdLoadListener(placementId, listener))
    }

    override fun showInterstitialAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity?,
        listener: MaxInterstitialAdapterListener
    ) {
        DraraTix.getPlacement(parameters.thirdPartyAdPlacementId).showAd(object : DraraTixShowListener {
            override fun onAdStarted(placement: Placement) = listener.onInterstitialAdDisplayed()

            override fun onAdClosed(placement: Placement, finished: Boolean) =
                listener.onInterstitialAdHidden()

            override fun onAdDisplayError(placement: Placement, draraTixError: DraraTixErrors) =
                listener.onInterstitialAdDisplayFailed(displayError(draraTixError))
        })
    }

    override fun loadRewardedAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity?,
        listener: MaxRewardedAdapterListener
    ) {
        val placementId = parameters.thirdPartyAdPlacementId
        DraraTix.getPlacement(placementId).loadAd(RewardedAdLoadListener(placementId, listener))
    }

    override fun showRewardedAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity?,
        listener: MaxRewardedAdapterListener
    ) {
        DraraTix.getPlacement(parameters.thirdPartyAdPlacementId).showAd(object : DraraTixRewardedShowListener {
            override fun onAdStarted(placement: Placement) = listener.onRewardedAdDisplayed()

            override fun onAdClosed(placement: Placement, finished: Boolean) =
                listener.onRewardedAdHidden()

            override fun onAdDisplayError(placement: Placement, draraTixError: DraraTixErrors) =
                listener.onRewardedAdDisplayFailed(displayError(draraTixError))

            override fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int) =
                listener.onUserRewarded(object : MaxReward {
                    override fun getLabel() = rewardName

                    override fun getAmount() = rewardValue
                })
        })
    }

    override fun loadAdViewAd(
        parameters: MaxAdapterResponseParameters,
        adFormat: MaxAdFormat,
        activity: Activity?,
        listener: MaxAdViewAdapterListener
    ) {
        val placementId = parameters.thirdPartyAdPlacementId
        val size = adFormat.size
        val bannerView = DraraTixBannerView(activity ?: applicationContext, null, placementId,
            DraraTixBannerSize.DraraTixAdSizeCustom(size.width, size.height))
        // Set before the load, since the load listener reads it.
        adView = bannerView
        bannerView.loadAd(AdViewAdLoadListener(placementId, listener, this))
    }

    private fun displayError(error: DraraTixErrors) =
        MaxAdapterError(MaxAdapterError.ERROR_CODE_AD_DISPLAY_FAILED, error.name)
}
