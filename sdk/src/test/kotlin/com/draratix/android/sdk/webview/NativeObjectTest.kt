package com.draratix.android.sdk.webview

import android.net.Uri
import android.webkit.PermissionRequest
import com.draratix.android.sdk.core.initialize
import com.draratix.android.sdk.core.pointSdkHere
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
import org.robolectric.shadows.ShadowLooper

/** The web view's native object: what it does with the script's answers. */
@RunWith(RobolectricTestRunner::class)
class NativeObjectTest {
    private val server = StandInAdServer()
    private val events = mutableListOf<String>()
    private lateinit var web: DraraTixWebView
    private lateinit var chrome: WebChromeClientAdapter

    @Before
    fun attached() {
        server.pointSdkHere()
        assertTrue(initialize(RuntimeEnvironment.getApplication()).success)
        web = DraraTixWebView(RuntimeEnvironment.getApplication()).apply { attach("page_1", null) }
        chrome = shadowOf(web.webView).webChromeClient as WebChromeClientAdapter
    }

    @After
    fun stop() = server.close()

    private fun request(name: String) = object : PermissionRequest() {
        override fun getOrigin() = Uri.parse("https://example.com")
        override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
        override fun grant(resources: Array<String>) { events += "$name grant ${resources.toList()}" }
        override fun deny() { events += "$name deny" }
    }

    private fun answer(id: Int, video: Boolean, audio: Boolean) = chrome.client.permissionResponse(
        """{"permissionId":$id,"permissions":[{"permission":"${PermissionRequest.RESOURCE_VIDEO_CAPTURE}","granted":$video},""" +
            """{"permission":"${PermissionRequest.RESOURCE_AUDIO_CAPTURE}","granted":$audio}]}"""
    )

    @Test
    fun aPermissionAnswerGrantsOnlyWhatTheScriptAllowsDeniesWhenNothingIsAndIsUsedOnce() {
        chrome.onPermissionRequest(request("first"))
        chrome.onPermissionRequest(request("second"))
        answer(1, video = false, audio = false)
        answer(0, video = true, audio = false)
        answer(0, video = true, audio = true)
        assertEquals(listOf("second deny", "first grant [${PermissionRequest.RESOURCE_VIDEO_CAPTURE}]"), events)
    }

    @Test
    fun newWebViewSettingsApplyOnlyWhenTheUpdateIsComplete() {
        val complete = """{"isWebViewScrollable":false,"isWebViewScrollBounceEnabled":false,"allowsPinchGesture":true,
            "allowsLinkPreview":false,"javaScriptEnabled":true,"domStorageEnabled":true,"loadWithOverviewMode":false,
            "useWideViewPort":false,"displayZoomControls":false,"builtInZoomControls":true,"supportsMultipleWindows":false,
            "alpha":"FF","backgroundColor":"336699","customUserAgent":"stand-in agent","playbackRequiresUserAction":true}"""
        chrome.client.updateWebViewConfiguration(complete.replace("\"alpha\":\"FF\",", ""))
        ShadowLooper.idleMainLooper()
        assertEquals(null, web.configuration)

        chrome.client.updateWebViewConfiguration(complete)
        ShadowLooper.idleMainLooper()
        assertEquals("FF336699", web.configuration!!.backgroundColor)
        assertEquals("stand-in agent", web.webView.settings.userAgentString)
        assertFalse(web.webView.isVerticalScrollBarEnabled)
    }
}
