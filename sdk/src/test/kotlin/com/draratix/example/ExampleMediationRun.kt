package com.draratix.example

import android.app.Activity
import android.os.Looper
import com.draratix.android.finishShownAd
import com.draratix.android.sdk.core.pointSdkHere
import com.draratix.standin.StandInAdServer
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The mediation part of the README's start command: runs the example host app's mediation jobs
 * (ExampleMediationHost: AdMob; ExampleMaxHost: AdMob's banner and MAX) under Robolectric against the stand-in ad service and prints what each
 * returned. Not a test (CI skips it by its name); started with -Dtest=ExampleMediationRun.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleMediationRun {
    @Test
    fun run() {
        StandInAdServer().use { server ->
            val page = server.baseUrl() + "/page"
            server.addPlacement("interstitial_1", "interstitial", JSONObject().put("type", "web_traffic").put("url", page))
            server.addPlacement("rewarded_1", "rewarded", JSONObject().put("type", "mraid").put("url", page)
                .put("reward_name", "coins").put("reward_amount", 10))
            server.addPlacement("banner_1", "banner", JSONObject().put("type", "banner").put("url", page))
            // What a device provides: a system WebView package.
            server.pointSdkHere()
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val host = ExampleMediationHost(activity, "1000", "interstitial_1", "rewarded_1", "banner_1") { println(it) }
            var done = false
            host.run(host.adMobJobs() + host.adMobBannerJob() + host.maxJobs()) { println("done"); done = true }
            val end = System.currentTimeMillis() + 20_000
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                // The user's part: each full-screen ad the SDK opens is watched to its end and finished.
                shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { intent ->
                    finishShownAd(intent) { println("offer viewer: ${it.controller!!.baseAd.type} ad shown -> finish") }
                }
                Thread.sleep(10)
            }
        }
    }
}
