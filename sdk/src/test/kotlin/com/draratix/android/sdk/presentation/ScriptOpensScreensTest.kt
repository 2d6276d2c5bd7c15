package com.draratix.android.sdk.presentation

import android.app.Application
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.draratix.android.R
import com.draratix.android.sdk.activity.DraraTixNoOffersActivity
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.core.InitResult
import com.draratix.android.sdk.core.pointSdkHere
import com.draratix.android.sdk.placement.DraraTixShowListener
import com.draratix.android.sdk.placement.Placement
import com.draratix.standin.StandInAdServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScriptOpensScreensTest {

    private val events = mutableListOf<String>()

    private val listener = object : DraraTixShowListener {
        override fun onAdStarted(placement: Placement) { events += "started" }
        override fun onAdImpression(placement: Placement) { events += "impression" }
        override fun onAdDisplayError(placement: Placement, draraTixError: DraraTixErrors) { events += "error $draraTixError" }
        override fun onAdClosed(placement: Placement, finished: Boolean) { events += "closed $finished" }
    }

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(what, condition())
    }

    private fun initialized(server: StandInAdServer): Application {
        val app = RuntimeEnvironment.getApplication()
        server.pointSdkHere()
        var result: InitResult? = null
        DraraTix.initialize(app, "1000") { result = it }
        await("initialized") { result != null }
        assertTrue(result!!.message, result!!.success)
        return app
    }

    private fun loaded(name: String): Placement {
        val placement = DraraTix.getPlacement(name)
        var loaded: Boolean? = null
        placement.loadAd { loaded = it }
        await("$name loaded") { loaded != null }
        return placement
    }

    @Test
    fun anAdAskingForInformationOpensTheFormAndItsValuesLetTheAdShow() {
        StandInAdServer().use { server ->
            val age = JSONObject().put("Type", "NaturalNumber").put("Title", "Age").put("Name", "age")
            server.addPlacement("rewarded", "rewarded", JSONObject().put("type", "web_traffic")
                .put("url", server.baseUrl() + "/page").put("required_info", JSONArray().put(age)))
            val app = initialized(server)
            loaded("rewarded").showAd(listener)
            await("form opened") { shadowOf(app).peekNextStartedActivity() != null }
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(DraraTixRequiredInformationActivity::class.java.name, intent.component!!.className)

            val form = Robolectric.buildActivity(DraraTixRequiredInformationActivity::class.java, intent).setup().get()
            val field = form.findViewById<LinearLayout>(R.id.draratix_form_container).getChildAt(0)
            field.findViewById<EditText>(R.id.draratix_editText).setText("30")
            form.findViewById<Button>(R.id.draratix_submit_button).performClick()
            await("ad shown after the form") { events.contains("started") }
        }
    }

    @Test
    fun showingWithNothingLoadedOpensTheNoOffersScreenAndClosingReportsIt() {
        StandInAdServer().use { server ->
            server.addPlacement("interstitial", "interstitial", null)
            val app = initialized(server)
            loaded("interstitial").showAd(listener)
            await("no-offers opened") { shadowOf(app).peekNextStartedActivity() != null }
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(DraraTixNoOffersActivity::class.java.name, intent.component!!.className)
            val screen = Robolectric.buildActivity(DraraTixNoOffersActivity::class.java, intent).setup()
            screen.get().onBackPressedDispatcher.onBackPressed()
            screen.destroy()
            await("closed") { events.contains("closed false") }
        }
    }
}
