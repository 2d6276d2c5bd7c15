package com.draratix.android.sdk.footer

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.draratix.android.R
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.utility.ComponentRegistry
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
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

    private fun footer(json: String?): FooterFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = FooterFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val noNetwork = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(NetworkController::class.java)) { _, _, _ ->
            error("no icons here")
        } as NetworkController
        FooterPresenter(urls, navigation, FooterJsonParser.parse(json?.let { JSONObject(it) }), fragment, true,
            ComponentRegistry(activity, noNetwork))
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
    fun aFooterWithNothingToShowIsHidden() {
        assertEquals(View.GONE, footer(null).requireView().visibility)
    }
}
