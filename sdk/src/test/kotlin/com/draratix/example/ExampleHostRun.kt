package com.draratix.example

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import com.draratix.standin.StandInAdServer
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/**
 * The README's start command: runs the example host app under Robolectric (the Android host here)
 * against the stand-in ad service, and prints what each job returned. Not a test (CI skips it by
 * its name); started with -Dtest=ExampleHostRun.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHostRun {
    @Test
    fun run() {
        StandInAdServer().use { server ->
            server.addPlacement("interstitial_1", "interstitial", JSONObject().put("type", "web_traffic").put("url", server.baseUrl() + "/page"))
            server.addPlacement("rewarded_1", "rewarded", JSONObject().put("type", "mraid").put("url", server.baseUrl() + "/page")
                .put("reward_name", "coins").put("reward_amount", 10).put("audio", true))
            // What a device provides: a system WebView package.
            ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.android.webview" })
            val intent = Intent(RuntimeEnvironment.getApplication(), ExampleHostActivity::class.java)
                .putExtra(ExampleHostActivity.EXTRA_BASE_URL, server.baseUrl())
                .putExtra(ExampleHostActivity.EXTRA_SHOW, arrayOf("interstitial_1", "rewarded_1"))
            Robolectric.buildActivity(ExampleHostActivity::class.java, intent).create()
            val end = System.currentTimeMillis() + 8_000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            println("the script read (its last request's parameters) -> ${server.lastParams}")
        }
    }
}
