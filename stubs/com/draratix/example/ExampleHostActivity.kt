// Stand-in for a host app (the SDK's customer): one Activity that does the host's part. It points the
// SDK at the stand-in ad service (StandInAdServer on 127.0.0.1), makes the host's settings, initializes
// the SDK, then loads and shows one interstitial and one rewarded placement, printing every callback;
// or shows one banner (DraraTixBannerView) and destroys it after its impression.
package com.draratix.example

import android.app.Activity
import android.os.Bundle
import com.draratix.android.sdk.banner.DraraTixBannerListener
import com.draratix.android.sdk.banner.DraraTixBannerSize
import com.draratix.android.sdk.banner.DraraTixBannerView
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.core.DraraTixIf
import com.draratix.android.sdk.core.InitResult
import com.draratix.android.sdk.placement.DraraTixRewardedShowListener
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.utility.DraraTixProperties

class ExampleHostActivity : Activity() {
    /** Where the lines go; System.out unless a caller collects them. */
    var log: (String) -> Unit = { println(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra(EXTRA_BASE_URL)?.let { DraraTixProperties.baseUrl = it }
        // The host's settings, made before initialize: the core script reads them in its requests.
        DraraTix.setConsentStatus(ConsentStatus.CONSENT_GIVEN)
        DraraTix.setAgeRestrictedUser(false)
        DraraTix.enableTestMode()
        DraraTix.setUserExtras("player_level", "12")
        DraraTix.setUnityVersion("2022.3.1")
        DraraTix.setAudioAdListener(object : DraraTixIf.DraraTixAudioAdListener {
            override fun onAdAudioStart() = log("onAdAudioStart")
            override fun onAdAudioEnd() = log("onAdAudioEnd")
        })
        DraraTix.initialize(this, intent.getStringExtra(EXTRA_DISTRIBUTOR_ID) ?: "1000") { result: InitResult ->
            log("initialize -> success=${result.success} message=${result.message}")
            log("state -> ${DraraTix.getInitializationState()}")
            log("placements -> ${DraraTix.getPlacements().map { "${it.name}:${it.type}" }}")
            intent.getStringArrayExtra(EXTRA_SHOW)?.forEach { loadAndShow(DraraTix.getPlacement(it)) }
            intent.getStringExtra(EXTRA_BANNER)?.let { showBanner(it) }
        }
    }

    private fun loadAndShow(placement: Placement) {
        placement.loadAd { loaded ->
            log("${placement.name}: onAdLoaded($loaded) isAdAvailable=${placement.isAdAvailable()}")
            if (loaded) placement.showAd(listener)
        }
    }

    /** Shows the banner in this screen; destroys it once it reported its impression. */
    private fun showBanner(placementName: String) {
        val banner = DraraTixBannerView(this, null, placementName, DraraTixBannerSize.DraraTixAdSizeBanner)
        banner.listener = object : DraraTixBannerListener {
            override fun onAdClosed(view: DraraTixBannerView) = log("$placementName: banner onAdClosed")
            override fun onAdClicked(view: DraraTixBannerView) = log("$placementName: banner onAdClicked")
            override fun onAdOpened(view: DraraTixBannerView) = log("$placementName: banner onAdOpened")
            @Deprecated("")
            override fun onAdLeftApplication(view: DraraTixBannerView) = log("$placementName: banner onAdLeftApplication")
            override fun onAdImpression(view: DraraTixBannerView) {
                log("$placementName: banner onAdImpression")
                view.destroy()
                log("$placementName: banner destroyed")
            }
        }
        setContentView(banner)
        banner.loadAd { loaded -> log("$placementName: banner onAdLoaded($loaded)") }
    }

    private val listener = object : DraraTixRewardedShowListener {
        override fun onAdStarted(placement: Placement) = log("${placement.name}: onAdStarted")
        override fun onAdImpression(placement: Placement) = log("${placement.name}: onAdImpression")
        override fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int) =
            log("${placement.name}: onAdRewarded($rewardName, $rewardValue)")
        override fun onAdDisplayError(placement: Placement, draraTixError: DraraTixErrors) =
            log("${placement.name}: onAdDisplayError($draraTixError)")
        override fun onAdClosed(placement: Placement, finished: Boolean) =
            log("${placement.name}: onAdClosed(finished=$finished)")
    }

    companion object {
        const val EXTRA_BASE_URL = "base_url"
        const val EXTRA_DISTRIBUTOR_ID = "distributor_id"
        const val EXTRA_SHOW = "show"
        const val EXTRA_BANNER = "banner"
    }
}
