package com.draratix.android.sdk.banner

import android.app.Activity
import android.os.Looper
import com.draratix.android.R
import com.draratix.android.sdk.core.DraraTixGlobals
import com.draratix.android.sdk.core.idleUntil
import com.draratix.android.sdk.core.initialize
import com.draratix.android.sdk.core.pointSdkHere
import com.draratix.android.sdk.overlay.DraraTixBrowserActivity
import com.draratix.standin.StandInAdServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BannerViewTest {
    private val server = StandInAdServer()
    private val events = mutableListOf<String>()
    private val listener = object : DraraTixBannerListener {
        override fun onAdClosed(view: DraraTixBannerView) { events += "closed" }
        override fun onAdClicked(view: DraraTixBannerView) { events += "clicked" }
        override fun onAdOpened(view: DraraTixBannerView) { events += "opened" }
        @Deprecated("") override fun onAdLeftApplication(view: DraraTixBannerView) { events += "left" }
        override fun onAdImpression(view: DraraTixBannerView) { events += "impression" }
    }
    private lateinit var activity: Activity

    @Before
    fun start() {
        server.pointSdkHere()
        server.addPlacement("banner_1", "banner", JSONObject().put("type", "banner").put("html", "<p>stand-in banner</p>"))
        server.addPlacement("banner_empty", "banner", null)
        assertTrue(initialize(RuntimeEnvironment.getApplication()).success)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun stop() = server.close()

    private fun banner(name: String, size: DraraTixBannerSize? = DraraTixBannerSize.DraraTixAdSizeBanner) =
        (if (size == null) DraraTixBannerView(activity).apply { placementName = name }
        else DraraTixBannerView(activity, null, name, size)).also {
            it.listener = listener
            activity.setContentView(it)
        }

    private fun load(view: DraraTixBannerView): Boolean? {
        var loaded: Boolean? = null
        view.loadAd { loaded = it }
        idleUntil { loaded != null }
        return loaded
    }

    private val jsEngine get() = DraraTixGlobals.controller!!.applicationModule.jsEngine

    private fun viewModelPlacement(id: String) =
        jsEngine.evaluateScriptForResponse("ViewModelController.getViewModel('$id').placement || null")

    @Test
    fun aBannerFromXmlLoadsShowsTheMarkupAndReportsAnImpression() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.draraTixAdSize, "1")
            .addAttribute(R.attr.draraTixPlacementName, "banner_1").build()
        val view = DraraTixBannerView(activity, attrs).also { it.listener = listener; activity.setContentView(it) }
        assertEquals(true, load(view))
        idleUntil { "impression" in events }
        assertEquals(listOf("impression"), events)
        assertTrue(shadowOf(view.webView.webView).lastLoadDataWithBaseURL.data.contains("stand-in banner"))
    }

    @Test
    fun aClickInTheAdOpensTheBrowserOverlayUntilItCloses() {
        val view = banner("banner_1")
        assertEquals(true, load(view))
        val id = (view.presenter as BannerPresenterImpl).viewModel.getEventName()
        // what the script does on a click in the ad: report it, open the in-app browser
        jsEngine.evaluate("var p = ViewModelController.getViewModel('$id').presenter; p.onAdClicked(); p.showDraraTixBrowser('browser_1');")
        idleUntil { "opened" in events }
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(DraraTixBrowserActivity::class.java.name, started.component!!.className)
        // and when the browser is closed
        jsEngine.evaluate("ViewModelController.getViewModel('$id').presenter.draraTixBrowserClosed();")
        idleUntil { "closed" in events }
        assertEquals(listOf("clicked", "opened", "closed"), events - "impression")
    }

    @Test
    fun noSizeOrNoNameLoadsFalseWithoutTheScript() {
        for (view in listOf(banner("banner_1", size = null), banner(""))) {
            assertEquals(false, load(view))
            assertNull(view.presenter)
        }
    }

    @Test
    fun noFillLoadsFalse() {
        assertEquals(false, load(banner("banner_empty")))
    }

    @Test
    fun destroyRemovesTheViewModelFromTheScript() {
        val view = banner("banner_1")
        assertEquals(true, load(view))
        val id = (view.presenter as BannerPresenterImpl).viewModel.getEventName()
        assertEquals("banner_1", viewModelPlacement(id))
        view.destroy()
        assertNull(viewModelPlacement(id))
        assertNull(view.listener)
    }

    @Test
    fun aBannerWhoseHostSetItsOwnTagSurvivesALayoutPass() {
        val view = banner("banner_1")
        view.tag = "host-row-7"
        view.requestLayout()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(view.isAttachedToWindow)
    }
}
