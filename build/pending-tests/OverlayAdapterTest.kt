// Waits with the browser chain (see build/left-out.txt, "browser chain"): it moves to
// sdk/src/test/kotlin/com/draratix/android/sdk/overlay/ once OverlayAdapter builds. It passed (2 tests)
// with the banner view and the web view's modalWebView.state.started scaffolded out of the tree.
package com.draratix.android.sdk.overlay

import android.content.pm.PackageInfo
import com.draratix.android.sdk.core.initialize
import com.draratix.android.sdk.utility.DraraTixProperties
import com.draratix.standin.StandInAdServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class OverlayAdapterTest {
    private val server = StandInAdServer()
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun initialized() {
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.android.webview" })
        DraraTixProperties.baseUrl = server.baseUrl()
        assertTrue(initialize(context).success)
    }

    @After
    fun stop() = server.close()

    @Test
    fun showDraraTixBrowserOpensTheBrowserScreenForTheViewModel() {
        OverlayAdapter(context).showDraraTixBrowser("browser_1")
        val started = shadowOf(context).nextStartedActivity
        assertEquals(DraraTixBrowserActivity::class.java.name, started.component!!.className)
        assertEquals("browser_1", started.getStringExtra("baseAdId"))
    }

    @Test
    fun withoutAContextNothingIsOpened() {
        OverlayAdapter().showDraraTixBrowser("browser_1")
        assertNull(shadowOf(context).nextStartedActivity)
    }
}
