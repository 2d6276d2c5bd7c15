package com.draratix.android.sdk.core

import android.content.pm.PackageInfo
import android.os.Looper
import com.draratix.android.sdk.utility.DraraTixProperties
import com.draratix.standin.StandInAdServer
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
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class InitializeTest {
    private val server = StandInAdServer()
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun pointAtStandIn() {
        server.pointSdkHere()
    }

    @After
    fun stop() = server.close()

    @Test
    fun initializeReportsSuccessAndTheScriptsPlacements() {
        server.addPlacement("interstitial_1", "interstitial", null)
        server.addPlacement("rewarded_1", "rewarded", null)
        val result = initialize(context)
        assertTrue(result.message, result.success)
        assertEquals(DraraTixState.INITIALIZATION_COMPLETE, DraraTix.getInitializationState())
        assertEquals(setOf("interstitial_1", "rewarded_1"), DraraTix.getPlacements().map { it.name }.toSet())
    }

    @Test
    fun scriptFailureGivesAFailedResult() {
        server.initFailure = "distributor unknown"
        val result = initialize(context)
        assertFalse(result.success)
        assertEquals("DraraTix Initialization Failed recently, please wait before trying again.", result.message)
        assertTrue(DraraTix.getPlacements().isEmpty())
    }

    @Test
    fun brokenStoredScriptFailsInsteadOfHanging() {
        context.getSharedPreferences("draratix_prefs_internal", 0).edit().putInt("sdk_build_version", 455).commit()
        storedScript.parentFile!!.mkdirs()
        storedScript.writeText("var initializationController = { initFromNative: function ( {")
        assertFalse(initialize(context).success)
    }

    @Test
    fun updateIsStoredUsedOnTheNextStartAndRolledBackOn406() {
        server.addPlacement("interstitial_1", "interstitial", null)
        server.updatedScript = context.assets.open("sdk_core.min.js").reader().readText()
            .replace("var CORE_VERSION = 1;", "var CORE_VERSION = 2;")
        server.updatedScriptVersion = 2
        assertTrue(initialize(context).success)
        assertTrue(storedScript.readText().contains("var CORE_VERSION = 2;"))

        // Next start: no update on offer, the stored v2 script runs and the service refuses it.
        server.updatedScript = null
        server.rollbackAbove = 1
        val result = initialize(context)
        assertTrue(result.message, result.success)
        assertFalse(storedScript.exists())
        assertEquals(setOf("interstitial_1"), DraraTix.getPlacements().map { it.name }.toSet())
    }

    private val storedScript get() = java.io.File(context.filesDir, "draraTix_js/draraTix_sdk_core.js")
}

/** Runs DraraTix.initialize as a host does and waits (main looper included) for its one answer. */
internal fun initialize(context: android.content.Context, distributorId: String = "1000"): InitResult {
    var result: InitResult? = null
    DraraTix.initialize(context, distributorId) { result = it }
    idleUntil { result != null }
    return result ?: throw AssertionError("initialize gave no answer")
}

/** Runs the main looper until [done] holds (20 s at most): the SDK answers on the main thread. */
internal fun idleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (!done() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** What a device and the host give the SDK here: a system WebView, and this stand-in as its ad service. */
internal fun StandInAdServer.pointSdkHere() {
    ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.android.webview" })
    DraraTixProperties.baseUrl = baseUrl()
}
