package com.draratix.example

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.draratix.android.R
import com.draratix.android.finishShownAd
import com.draratix.android.idleUntil
import com.draratix.android.tapLink
import com.draratix.android.sdk.activity.DraraTixNoOffersActivity
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity
import com.draratix.android.sdk.overlay.DraraTixBrowserActivity
import com.draratix.standin.StandInAdServer
import org.json.JSONArray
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
            // A rewarded ad that first asks for the user's age, and an interstitial with no offer.
            val age = JSONObject().put("Type", "NaturalNumber").put("Title", "Age").put("Name", "age")
            server.addPlacement("rewarded_form", "rewarded", JSONObject().put("type", "web_traffic")
                .put("url", server.baseUrl() + "/page").put("required_info", JSONArray().put(age)))
            server.addPlacement("interstitial_no_offer", "interstitial", JSONObject().put("type", "web_traffic").put("no_offer", true))
            // What a device provides: a system WebView package.
            ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.android.webview" })
            // one at a time: the screens share one presentation
            host(server, 6_000, "interstitial_1")
            host(server, 6_000, "rewarded_1")
            host(server, 4_000, "rewarded_form")
            host(server, 4_000, "interstitial_no_offer")
            // a banner: shown in the host's screen, destroyed after its impression
            server.addPlacement("banner_1", "banner", JSONObject().put("type", "banner").put("html", "<p>stand-in banner</p>"))
            host(server, 3_000, banner = "banner_1")
            println("the script read (its last request's parameters) -> ${server.lastParams}")
        }
    }

    private fun host(server: StandInAdServer, millis: Long, vararg show: String, banner: String? = null) {
        val intent = Intent(RuntimeEnvironment.getApplication(), ExampleHostActivity::class.java)
            .putExtra(ExampleHostActivity.EXTRA_BASE_URL, server.baseUrl())
            .putExtra(ExampleHostActivity.EXTRA_SHOW, show)
            .putExtra(ExampleHostActivity.EXTRA_BANNER, banner)
        // A banner's screen is shown (resumed): the banner reports its impression once it is on screen.
        Robolectric.buildActivity(ExampleHostActivity::class.java, intent).run { if (banner == null) create() else setup() }
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { user(it) }
            Thread.sleep(10)
        }
    }

    /**
     * The user's part on the screens the SDK opens: watches the ad to its end and finishes it,
     * fills in the form, closes the no-offers screen.
     */
    private fun user(intent: Intent) {
        when (intent.component?.className) {
            DraraTixRequiredInformationActivity::class.java.name -> {
                val form = Robolectric.buildActivity(DraraTixRequiredInformationActivity::class.java, intent).setup().get()
                val field = form.findViewById<LinearLayout>(R.id.draratix_form_container).getChildAt(0)
                field.findViewById<EditText>(R.id.draratix_editText).setText("30")
                println("form: age 30, submit")
                form.findViewById<Button>(R.id.draratix_submit_button).performClick()
            }
            DraraTixNoOffersActivity::class.java.name -> {
                val screen = Robolectric.buildActivity(DraraTixNoOffersActivity::class.java, intent).setup()
                println("no offers: " + screen.get().findViewById<TextView>(R.id.draratix_no_ad_title).text + " -> close")
                screen.get().onBackPressedDispatcher.onBackPressed()
                screen.destroy()
            }
            DraraTixOfferViewerActivity::class.java.name -> {
                finishShownAd(intent) {
                    if (it.controller!!.baseAd.type == "mraid") followLink(it)
                    println("offer viewer: ${it.controller!!.baseAd.type} ad shown -> finish")
                }
            }
            else -> println("opened: ${intent.component?.className}")
        }
    }

    /** In the ad's page the user follows a link: it opens in the SDK's browser, which the user closes. */
    private fun followLink(viewer: DraraTixOfferViewerActivity) {
        println("ad page: tap link https://example.com/offer -> kept out of the ad: ${tapLink(viewer, "https://example.com/offer")}")
        val app = shadowOf(RuntimeEnvironment.getApplication())
        idleUntil({ "no browser opened" }) { app.peekNextStartedActivity() != null }
        val browser = Robolectric.buildActivity(DraraTixBrowserActivity::class.java, app.nextStartedActivity).setup().get()
        idleUntil({ "the browser loaded nothing" }) { browser.webView!!.webView.url != null }
        println("browser: ${browser.webView!!.webView.url} -> close")
        browser.onCloseClicked(browser.binding!!.draratixBrowserHeader.draratixCloseButton)
        idleUntil({ "the browser did not close" }) { browser.isFinishing }
    }
}
