package com.draratix.android

import android.app.Activity
import android.os.Bundle
import com.draratix.android.sdk.banner.DraraTixBannerView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** AdMob's part: its configuration classes, doubles of its callback interfaces. */
@RunWith(RobolectricTestRunner::class)
class DraraTixAdMobTest {
    private val events = mutableListOf<String>()
    private lateinit var host: Activity

    @Before
    fun setUp() {
        adServer()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun parameter(json: String) = Bundle().apply { putString("parameter", json) }

    /** A load callback double: onSuccess keeps the ad and answers with [adCallback]. */
    private fun <A, C> loadCallback(adCallback: C?, ad: (A) -> Unit): MediationAdLoadCallback<A, C> =
        recorder(events) { name, args ->
            when (name) {
                "onSuccess" -> { @Suppress("UNCHECKED_CAST") ad(args[0] as A); adCallback }
                "onFailure" -> { events += (args[0] as AdError).message; null }
                else -> null
            }
        }

    @Test
    fun oldPairInitializesLoadsAndShowsRewarded() {
        val adapter = DraraTixAdMobAdapter()
        adapter.initialize(host, null, null, recorder<MediationRewardedVideoAdListener>(events) { name, args ->
            if (name == "onRewarded") (args[1] as com.google.android.gms.ads.reward.RewardItem).let { events += "${it.type} x${it.amount}" }
            null
        }, parameter("""{"distributorId":"dist-1"}"""), null)
        idleUntil({ events }) { "onInitializationSucceeded" in events }
        adapter.loadAd(null, parameter("""{"placementName":"Rewarded"}"""), null)
        idleUntil({ events }) { "onAdLoaded" in events }
        adapter.showVideo()
        idleUntil({ events }) { "onVideoStarted" in events }
        finishShownAd()
        idleUntil({ events }) { "onAdClosed" in events }
        assertEquals(listOf("onInitializationSucceeded", "onAdLoaded", "onAdOpened", "onVideoStarted", "onRewarded",
            "coins x5", "onAdClosed"), events)
    }

    private fun rewardedConfig(json: String) =
        MediationRewardedAdConfiguration(host, null, parameter(json), Bundle(), false, null, 0, 0, null, null)

    @Test
    fun customRewardedLoadHandsAdMobTheAdAndShows() {
        val event = DraraTixCustomEventRewarded()
        var ad: Any? = null
        val adCallback = recorder<MediationRewardedAdCallback>(events) { name, args ->
            if (name == "onUserEarnedReward") (args[0] as com.google.android.gms.ads.rewarded.RewardItem).let { events += "${it.type} x${it.amount}" }
            null
        }
        event.loadRewardedAd(rewardedConfig("dist-1"), loadCallback(adCallback) { ad = it })
        idleUntil({ events }) { ad != null }
        assertSame(event, ad)
        event.showAd(host)
        idleUntil({ events }) { "reportAdImpression" in events }
        finishShownAd()
        idleUntil({ events }) { "onAdClosed" in events }
        assertEquals(listOf("onSuccess", "onAdOpened", "onVideoStart", "reportAdImpression", "onUserEarnedReward",
            "coins x5", "onVideoComplete", "onAdClosed"), events)
    }

    @Test
    fun customEventsFailWithoutADistributorIdOrAnAd() {
        DraraTixCustomEventRewarded().loadRewardedAd(rewardedConfig("""{"placementName":"Rewarded"}"""), loadCallback(null) {})
        DraraTixCustomEventInterstitial().loadInterstitialAd(MediationInterstitialAdConfiguration(host, null,
            parameter("""{"distributorId":"dist-1","placementName":"NoFill"}"""), Bundle(), false, null, 0, 0, null, null),
            loadCallback(null) {})
        idleUntil({ events }) { events.size == 4 }
        assertEquals(listOf("onFailure", "Distributor is invalid, initialization failed", "onFailure",
            "Ad not available for placement NoFill"), events)
    }

    @Test
    fun customBannerReturnsItsView() {
        var ad: MediationBannerAd? = null
        DraraTixCustomEventBanner().loadBannerAd(MediationBannerAdConfiguration(host, null,
            parameter("""{"distributorId":"dist-1","placementName":"Banner"}"""), Bundle(), false, null, 0, 0, null,
            AdSize.BANNER, null), loadCallback(recorder<MediationBannerAdCallback>(events)) { ad = it })
        idleUntil({ events }) { ad != null }
        assertTrue(ad!!.view is DraraTixBannerView)
    }

    @Test
    fun oldPairReportsAFailureForMissingServerParameters() {
        // neither call reaches the SDK, so no initialization or load is left behind
        DraraTixAdMobAdapter().initialize(host, null, null, recorder<MediationRewardedVideoAdListener>(events), Bundle(), null)
        assertEquals(listOf("onInitializationFailed"), events)

        events.clear()
        DraraTixAdMobAdapter().requestInterstitialAd(host, recorder<CustomEventInterstitialListener>(events), null, null, null)
        assertEquals(listOf("onAdFailedToLoad"), events)
    }
}
