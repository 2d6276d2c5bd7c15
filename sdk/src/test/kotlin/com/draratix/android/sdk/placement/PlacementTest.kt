package com.draratix.android.sdk.placement

import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.core.idleUntil
import com.draratix.android.sdk.core.initialize
import com.draratix.android.sdk.core.pointSdkHere
import com.draratix.standin.StandInAdServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.draratix.android.finishShownAd
import com.draratix.android.sdk.overlay.DraraTixBrowserActivity
import com.draratix.android.tapLink
import org.robolectric.Robolectric

@RunWith(RobolectricTestRunner::class)
class PlacementTest {
    private val server = StandInAdServer()
    private val events = mutableListOf<String>()
    private val listener = object : DraraTixRewardedShowListener {
        override fun onAdStarted(placement: Placement) { events += "started" }
        override fun onAdImpression(placement: Placement) { events += "impression" }
        override fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int) { events += "rewarded $rewardName $rewardValue" }
        override fun onAdDisplayError(placement: Placement, draraTixError: DraraTixErrors) { events += "error $draraTixError" }
        override fun onAdClosed(placement: Placement, finished: Boolean) { events += "closed $finished" }
    }

    @Before
    fun start() {
        server.pointSdkHere()
        server.addPlacement("rewarded_1", "rewarded", JSONObject().put("type", "mraid").put("url", server.baseUrl() + "/page")
            .put("reward_name", "coins").put("reward_amount", 10))
        server.addPlacement("empty_1", "interstitial", null)
        assertTrue(initialize(RuntimeEnvironment.getApplication()).success)
    }

    @After
    fun stop() = server.close()

    private fun load(placement: Placement, bid: String? = null): Boolean? {
        var loaded: Boolean? = null
        if (bid == null) placement.loadAd { loaded = it } else placement.loadAd(bid) { loaded = it }
        idleUntil { loaded != null }
        return loaded
    }

    @Test
    fun loadThenShowReportsStartAndImpression() {
        val placement = DraraTix.getPlacement("rewarded_1")
        assertEquals(true, load(placement))
        assertTrue(placement.isAdAvailable())
        placement.showAd(listener)
        idleUntil { events.size >= 2 }
        assertEquals(listOf("started", "impression"), events)
        assertFalse(placement.isAdAvailable())
    }

    /** Loads and shows the rewarded ad, until its start and impression. */
    private fun showRewarded() {
        val placement = DraraTix.getPlacement("rewarded_1")
        load(placement)
        placement.showAd(listener)
        idleUntil { events.size >= 2 }
    }

    @Test
    fun finishingTheShownAdRewardsAndClosesIt() {
        showRewarded()
        var page: String? = null
        finishShownAd { viewer ->
            // The MRAID ad's markup loads in the screen's web view.
            idleUntil { shadowOf(viewer.controller!!.webView.innerWebView).lastLoadedUrl != null }
            page = shadowOf(viewer.controller!!.webView.innerWebView).lastLoadedUrl
        }
        assertEquals(server.baseUrl() + "/page", page)
        idleUntil { events.size >= 4 }
        assertEquals(listOf("started", "impression", "rewarded coins 10", "closed true"), events)
    }

    @Test
    fun aLinkTappedInTheShownAdOpensInTheBrowserScreen() {
        showRewarded()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        finishShownAd { viewer ->
            // The ad's own page loads in the ad; another page is kept out of it and opens in the browser.
            assertFalse(tapLink(viewer, server.baseUrl() + "/page"))
            assertTrue(tapLink(viewer, "https://example.com/offer"))
            idleUntil { app.peekNextStartedActivity() != null }
            val browser = Robolectric.buildActivity(DraraTixBrowserActivity::class.java, app.nextStartedActivity).setup().get()
            idleUntil { browser.webView!!.webView.url != null }
            assertEquals("https://example.com/offer", browser.webView!!.webView.url)
        }
    }

    @Test
    fun noFillLoadsFalse() {
        val placement = DraraTix.getPlacement("empty_1")
        assertEquals(false, load(placement))
        assertFalse(placement.isAdAvailable())
    }

    @Test
    fun unknownPlacementShowsDisplayErrorThenClosed() {
        DraraTix.getPlacement("no_such_placement").showAd(listener)
        idleUntil { events.size >= 3 }
        assertEquals(listOf("started", "error PLACEMENT_DOES_NOT_EXIST", "closed false"), events)
    }

    @Test
    fun bidLoadGoesThroughTheScript() {
        assertEquals(server.sessionToken, DraraTix.sessionToken())
        val placement = DraraTix.getPlacement("rewarded_1")
        assertEquals(true, load(placement, "{\"bid\":\"stand-in\"}"))
        assertTrue(placement.isAdAvailable())
    }
}
