package com.draratix.android.sdk.overlay

import android.content.Intent
import com.draratix.android.sdk.core.idleUntil
import com.draratix.android.sdk.core.initialize
import com.draratix.android.sdk.core.pointSdkHere
import com.draratix.android.sdk.utility.ActivityUtils
import com.draratix.standin.StandInAdServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OverlayAdapterTest {
    private val server = StandInAdServer()
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun initialized() {
        server.pointSdkHere()
        assertTrue(initialize(context).success)
    }

    @After
    fun stop() = server.close()

    @Test
    fun showDraraTixBrowserOpensTheBrowserScreenForTheViewModelUntilItsCloseButton() {
        OverlayAdapter(context).showDraraTixBrowser("browser_1")
        val started = shadowOf(context).nextStartedActivity
        assertEquals(DraraTixBrowserActivity::class.java.name, started.component!!.className)
        assertEquals("browser_1", started.getStringExtra("baseAdId"))

        // The screen takes the presenter the adapter registered and shows the view model's web view.
        val screen = Robolectric.buildActivity(DraraTixBrowserActivity::class.java, started).create().get()
        assertSame(screen, screen.presenter!!.activity)
        assertEquals("browser_1", screen.webView!!.viewModelIdentifier)
        assertFalse(screen.binding!!.draratixBrowserFooter.draratixNavigateBack.isEnabled)

        // Its close button closes it.
        screen.onCloseClicked(screen.binding!!.draratixBrowserHeader.draratixCloseButton)
        idleUntil { screen.isFinishing }
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theBackButtonStepsThePageBackThroughTheScriptOnceThePageHasHistory() {
        OverlayAdapter(context).showDraraTixBrowser("browser_1")
        val screen = Robolectric.buildActivity(DraraTixBrowserActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
        val page = screen.webView!!.webView
        val back = screen.binding!!.draratixBrowserFooter.draratixNavigateBack
        val forward = screen.binding!!.draratixBrowserFooter.draratixNavigateForward

        // The platform has loaded two pages: their history reaches the script, which enables back.
        shadowOf(page).pushEntryToHistory("https://example.com/a")
        shadowOf(page).pushEntryToHistory("https://example.com/b")
        shadowOf(page).webViewClient.onPageFinished(page, "https://example.com/b")
        idleUntil { back.isEnabled }
        assertFalse(forward.isEnabled)

        // Back goes through the script to the web view's native object, which steps the page back.
        screen.onNavigateBackClicked(back)
        idleUntil { page.url == "https://example.com/a" }
        assertEquals("https://example.com/a", page.url)

        // The platform reports the page: now only forward can go.
        shadowOf(page).webViewClient.onPageFinished(page, page.url)
        idleUntil { forward.isEnabled }
        assertFalse(back.isEnabled)
    }

    @Test
    fun calendarInsertCarriesTheEventAndItsRepeatRule() {
        OverlayAdapter(context).createCalendarEvent(
            """{"description":"Launch","start":"2026-12-24T10:00:00Z","recurrence":"{\"frequency\":\"weekly\",\"daysInWeek\":[1,3]}"}"""
        )
        val insert = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, insert.action)
        assertEquals("Launch", insert.getStringExtra("title"))
        assertEquals(1798106400000L, insert.getLongExtra("beginTime", 0))
        assertEquals("FREQ=WEEKLY;BYDAY=MO,WE;", insert.getStringExtra("rrule"))

        // An event without a start is refused: nothing is opened.
        OverlayAdapter(context).createCalendarEvent("""{"description":"Launch"}""")
        assertNull(shadowOf(context).nextStartedActivity)
    }

    @Test
    fun withoutAContextNothingIsOpened() {
        OverlayAdapter().showDraraTixBrowser("browser_1")
        assertNull(shadowOf(context).nextStartedActivity)
    }

    @Test
    fun aMalformedIntentUrlOpensNothing() {
        val url = "intent:#Intent;S.x=1"
        assertFalse(ActivityUtils.openExternalUrl(context, url))
        OverlayAdapter(context).openOutsideApplication(url)
        assertNull(shadowOf(context).nextStartedActivity)
    }
}
