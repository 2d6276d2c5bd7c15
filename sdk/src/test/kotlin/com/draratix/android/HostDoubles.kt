package com.draratix.android

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.webkit.WebResourceRequest
import android.os.Looper
import com.draratix.android.sdk.utility.DraraTixProperties
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import org.robolectric.Robolectric
import com.draratix.standin.StandInAdServer
import java.lang.reflect.Proxy
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/**
 * A double of a host callback interface (the hosts give only the interface): each call is written
 * to [events] by its method name; [answer] gives what a call returns and sees its arguments.
 */
inline fun <reified T> recorder(
    events: MutableList<String>,
    noinline answer: (String, Array<Any?>) -> Any? = { _, _ -> null }
): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
    if (method.declaringClass == Any::class.java) {
        when (method.name) { "equals" -> proxy === args[0]; "hashCode" -> System.identityHashCode(proxy); else -> T::class.java.simpleName }
    } else {
        events += method.name
        answer(method.name, args ?: arrayOf())
    }
} as T

/** Runs the main looper until [done], while the SDK talks to the ad service stand-in. */
fun idleUntil(what: () -> Any, done: () -> Boolean) {
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("no answer; heard ${what()}")
}

private var server: StandInAdServer? = null

/**
 * The ad service stand-in on loopback: one for the adapters' tests, as the adapters keep the SDK's
 * initialization for the process; the SDK is started on it first. It holds a rewarded ad
 * ("Rewarded"), an interstitial ad ("Interstitial"), a banner ("Banner") and no fill ("NoFill").
 * The device has a system WebView.
 */
fun adServer(): StandInAdServer {
    ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.android.webview" })
    return server ?: StandInAdServer().also {
        server = it
        val page = it.baseUrl() + "/page"
        it.addPlacement("Rewarded", "rewarded", JSONObject().put("type", "web_traffic").put("url", page)
            .put("reward_name", "coins").put("reward_amount", 5))
        it.addPlacement("Interstitial", "interstitial", JSONObject().put("type", "web_traffic").put("url", page))
        it.addPlacement("Banner", "banner", JSONObject().put("type", "banner").put("url", page))
        it.addPlacement("NoFill", "interstitial", null)
        DraraTixProperties.baseUrl = it.baseUrl()
        var started = false
        DraraTix.initialize(RuntimeEnvironment.getApplication(), "dist-1") { started = true }
        idleUntil({ "no init result" }) { started }
    }
}

/**
 * The user's part of a shown ad: opens the offer viewer the SDK started ([whileShown] sees it),
 * taps finish there (the script's didTapFinish) and lets the screen go as Android does once it
 * finishes.
 */
fun finishShownAd(
    intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity,
    whileShown: (DraraTixOfferViewerActivity) -> Unit = {}
) {
    val screen = Robolectric.buildActivity(DraraTixOfferViewerActivity::class.java, intent).setup()
    whileShown(screen.get())
    screen.get().controller!!.fullScreenConnector.onFinishTapped()
    idleUntil({ "the offer viewer did not finish" }) { screen.get().isFinishing }
    screen.pause()
}

/**
 * The user taps a link to [url] in the shown ad's page: the platform asks the page's client.
 * True when the page is kept from loading it.
 */
fun tapLink(viewer: DraraTixOfferViewerActivity, url: String): Boolean {
    val page = viewer.controller!!.webView.innerWebView
    return shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })
}
