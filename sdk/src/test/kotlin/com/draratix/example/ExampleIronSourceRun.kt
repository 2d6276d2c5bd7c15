package com.draratix.example

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.draratix.android.sdk.DraraTixHelper
import com.draratix.android.sdk.utility.DraraTixProperties
import com.draratix.standin.LegacyOfferApi
import com.ironsource.adapters.draratix.MediationHMXActivity
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command for the ironSource adapter (beside ExampleHostRun): the example host's
 * ironSource part against the helper-era stand-in service on loopback, printing what each job
 * returned. Not a test (CI skips it by its name); started with -Dtest=ExampleIronSourceRun.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleIronSourceRun {
    @Test
    fun run() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val service = LegacyOfferApi().apply { register(server) }
        server.start()
        service.holdOffer("prop-1", """{"id":"offer-7","title":"Watch and earn","type":"web_traffic",
            "reward_id":"r-1","reward_text":"Gems","reward_quantity":25,"reward_token":"tok-7"}""")
        DraraTixProperties.baseUrl = "http://127.0.0.1:${server.address.port}/"
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var done = false
        ExampleIronSourceHost(activity, "dist-1", "prop-1", "user-1") { println(it) }.run { done = true }
        val end = System.currentTimeMillis() + 8_000
        while (!done && shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Robolectric starts no activity by itself: the host's part starts the one the adapter asked for.
        shadowOf(activity).nextStartedActivity?.let { intent ->
            println("host: started ${intent.component?.className}")
            val screen = Robolectric.buildActivity(MediationHMXActivity::class.java, intent).setup().get()
            shadowOf(screen).nextStartedActivityForResult?.let {
                println("host: the ad's screen started ${it.intent.component?.className}")
                // The user watches the offer to its end: the screen returns it completed.
                shadowOf(screen).receiveResult(it.intent, DraraTixHelper.OFFER_COMPLETED, Intent(it.intent))
            }
        }
        server.stop(0)
    }
}
