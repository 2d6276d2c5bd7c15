package com.draratix.android

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapter.InitializationStatus
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.sdk.AppLovinSdk
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** MAX's part: its SDK object and ad formats, doubles of its parameter and listener interfaces. */
@RunWith(RobolectricTestRunner::class)
class DraraTixMaxAdapterTest {
    private val events = mutableListOf<String>()
    private lateinit var host: Activity
    private lateinit var adapter: DraraTixMaxAdapter

    @Before
    fun setUp() {
        adServer()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        adapter = DraraTixMaxAdapter(AppLovinSdk.getInstance(host))
    }

    @After
    fun tearDown() {
        adapter.onDestroy()
    }

    private inline fun <reified T> params(placement: String? = null): T = recorder(mutableListOf()) { name, _ ->
        when (name) {
            "getServerParameters" -> Bundle().apply { putString("app_id", "dist-1") }
            "getThirdPartyAdPlacementId" -> placement
            else -> null
        }
    }

    private fun initialize(): Pair<InitializationStatus?, String?> {
        var result: Pair<InitializationStatus?, String?>? = null
        adapter.initialize(params<MaxAdapterInitializationParameters>(), host) { status, message -> result = status to message }
        idleUntil({ "nothing" }) { result != null }
        return result!!
    }

    @Test
    fun initializationReachesOnCompletion() {
        adServer().initFailure = "unknown distributor"
        assertEquals(InitializationStatus.INITIALIZED_FAILURE to
            "DraraTix Initialization Failed recently, please wait before trying again.", initialize())
        adServer().initFailure = null
        assertEquals(InitializationStatus.INITIALIZED_SUCCESS to null, initialize())
        assertEquals(InitializationStatus.INITIALIZED_SUCCESS, DraraTixMaxAdapter.initializationStatus)
    }

    @Test
    fun interstitialWithoutFillIsNoFill() {
        initialize()
        var error: Any? = null
        adapter.loadInterstitialAd(params("NoFill"), host, recorder(events) { name, args ->
            if (name == "onInterstitialAdLoadFailed") error = args[0]
            null
        })
        idleUntil({ events }) { events.isNotEmpty() }
        assertSame(MaxAdapterError.NO_FILL, error)
    }

    @Test
    fun rewardedLoadsAndShows() {
        initialize()
        val listener = recorder<MaxRewardedAdapterListener>(events) { name, args ->
            if (name == "onUserRewarded") (args[0] as MaxReward).let { events += "${it.label} x${it.amount}" }
            null
        }
        adapter.loadRewardedAd(params("Rewarded"), host, listener)
        idleUntil({ events }) { "onRewardedAdLoaded" in events }
        adapter.showRewardedAd(params("Rewarded"), host, listener)
        idleUntil({ events }) { "onRewardedAdDisplayed" in events }
        finishShownAd()
        idleUntil({ events }) { "onRewardedAdHidden" in events }
        assertEquals(listOf("onRewardedAdLoaded", "onRewardedAdDisplayed", "onUserRewarded", "coins x5",
            "onRewardedAdHidden"), events)
    }

    @Test
    fun bannerLoadHandsMaxTheView() {
        initialize()
        var view: View? = null
        adapter.loadAdViewAd(params("Banner"), MaxAdFormat.BANNER, host, recorder(events) { name, args ->
            if (name == "onAdViewAdLoaded") view = args[0] as View
            null
        })
        idleUntil({ events }) { events.isNotEmpty() }
        assertSame(adapter.adView, view)
    }
}
