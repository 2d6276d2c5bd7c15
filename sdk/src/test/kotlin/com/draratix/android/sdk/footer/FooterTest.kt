package com.draratix.android.sdk.footer

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.draratix.android.R
import com.draratix.android.sdk.network.HttpNetworkController
import com.draratix.android.sdk.network.NetworkController
import com.sun.net.httpserver.HttpServer
import com.draratix.android.sdk.utility.ImageMemoryCache
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import javax.imageio.ImageIO
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class FooterTest {

    private val taps = mutableListOf<String>()

    private val navigation = object : FooterContract.NavigationPresenter {
        override fun didTapForward() { taps += "forward" }
        override fun didTapBack() { taps += "back" }
        override fun didTapIcon(iconNumber: Int) { taps += "icon$iconNumber" }
    }

    private val urls = object : FooterContract.URLPresenter {
        override fun didTapURL(url: String) { taps += url }
    }

    private fun footer(json: String?, network: NetworkController? = null): FooterFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = FooterFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val noNetwork = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(NetworkController::class.java)) { _, _, _ ->
            error("no icons here")
        } as NetworkController
        FooterPresenter(urls, navigation, FooterJsonParser.parse(json?.let { JSONObject(it) }), fragment, true,
            ImageMemoryCache(activity, network ?: noNetwork))
        return fragment
    }

    @Test
    fun webTrafficFooterNavigatesOnlyWhenEnabled() {
        val fragment = footer("""{"text":"Terms apply","background_color":"FF0000","min_height":51}""")
        val view = fragment.requireView()
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals("Terms apply", view.findViewById<TextView>(R.id.draratix_footer_text).text.toString())

        val back = view.findViewById<View>(R.id.draratix_navigate_back)
        assertFalse(back.isEnabled)
        (fragment.presenter as FooterPresenter).enableBackwardNavigation(true)
        view.layout(0, 0, 480, 120) // a layout pass aligns the navigation to the footer's bottom
        back.performClick()
        assertEquals(listOf("back"), taps)
        assertFalse(view.findViewById<View>(R.id.draratix_navigate_forward).isEnabled)
    }

    @Test
    fun anIconFromTheAdsServerIsShownAndTappable() {
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/icon.png") { ex -> ex.sendResponseHeaders(200, png.size.toLong()); ex.responseBody.use { it.write(png) } }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/icon.png"
            val fragment = footer("""{"images":[{"image":{"portrait_url":"$url","height":20,"width":20,"link":"https://example.test"}}]}""",
                HttpNetworkController(RuntimeEnvironment.getApplication()))
            val icon = fragment.requireView().findViewById<View>(R.id.draratix_image_icon_1)
            val end = System.currentTimeMillis() + 10_000
            while (icon.visibility != View.VISIBLE && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            assertEquals(View.VISIBLE, icon.visibility)
            icon.performClick()
            assertEquals(listOf("icon0"), taps)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aFooterWithNothingToShowIsHidden() {
        assertEquals(View.GONE, footer(null).requireView().visibility)
    }
}
