package com.ironsource.adapters.draratix

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.draratix.android.sdk.DraraTixHelper
import com.draratix.android.sdk.api.data.Offer
import com.draratix.android.sdk.utility.DraraTixProperties
import com.draratix.standin.LegacyOfferApi
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener
import com.ironsource.mediationsdk.utils.IronSourceError
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The host's part: an activity, a smash per test, and the ad service stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
class DraraTixAdapterTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val service = LegacyOfferApi()
    private val smash = Smash()
    private lateinit var host: Activity

    class Smash : RewardedVideoSmashListener {
        val events = mutableListOf<String>()
        override fun onRewardedVideoAvailabilityChanged(available: Boolean) { events += "available=$available" }
        override fun onRewardedVideoAdOpened() { events += "opened" }
        override fun onRewardedVideoAdRewarded() { events += "rewarded" }
        override fun onRewardedVideoAdClosed() { events += "closed" }
        override fun onRewardedVideoAdShowFailed(error: IronSourceError) { events += "showFailed" }
    }

    @Before
    fun setUp() {
        service.register(server)
        server.start()
        DraraTixProperties.baseUrl = "http://127.0.0.1:${server.address.port}/"
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        server.stop(0)
        DraraTixProperties.resetBaseUrlToDefault()
    }

    private fun idleUntil(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("no answer; smash heard ${smash.events}")
    }

    private fun init(config: JSONObject): DraraTixAdapter {
        val adapter = DraraTixAdapter.startAdapter("DraraTix")
        adapter.addRewardedVideoListener(smash)
        adapter.initRewardedVideo(host, "appKey", "user-1", config, smash)
        idleUntil { smash.events.isNotEmpty() }
        return adapter
    }

    private fun ids(property: String) = JSONObject().put("distributorId", "dist-1").put("propertyId", property)

    @Test
    fun availableWhenTheServiceHoldsAnOffer() {
        service.holdOffer("prop-1", OFFER)
        init(ids("prop-1"))
        assertEquals(listOf("available=true"), smash.events)
    }

    @Test
    fun unavailableWhenTheServiceHoldsNoneOrAnIdIsMissing() {
        init(ids("prop-empty"))
        assertEquals(listOf("available=false"), smash.events)

        smash.events.clear()
        init(JSONObject().put("distributorId", "dist-1"))
        assertEquals(listOf("available=false"), smash.events)
    }

    @Test
    fun showOpensRewardsWithTheOffersRewardAndCloses() {
        service.holdOffer("prop-1", OFFER)
        val adapter = init(ids("prop-1"))
        smash.events.clear()

        adapter.showRewardedVideo(JSONObject(), smash)
        idleUntil { shadowOf(host).peekNextStartedActivity() != null }
        val screen = Robolectric.buildActivity(MediationHMXActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val viewer = shadowOf(screen.get()).nextStartedActivityForResult
        val offer = viewer.intent.extras!!.let { b -> b.keySet().map { b.get(it) } }.filterIsInstance<Offer>().single()
        assertEquals("Gems" to 25, offer.rewardText to offer.rewardQuantity)

        // The offer viewer finishes the offer and returns it, as the SDK's screen does.
        shadowOf(screen.get()).receiveResult(viewer.intent, DraraTixHelper.OFFER_COMPLETED, Intent(viewer.intent))
        assertEquals(listOf("opened", "rewarded", "closed", "available=false"), smash.events)
        assertEquals(true, screen.get().isFinishing)
    }

    private companion object {
        const val OFFER = """{"id":"offer-7","title":"Watch and earn","type":"web_traffic",
            "reward_id":"r-1","reward_text":"Gems","reward_quantity":25,"reward_token":"tok-7"}"""
    }
}
