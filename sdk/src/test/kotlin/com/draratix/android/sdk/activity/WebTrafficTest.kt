package com.draratix.android.sdk.activity

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import com.draratix.android.R
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.core.idleUntil
import com.draratix.android.sdk.core.initialize
import com.draratix.android.sdk.core.pointSdkHere
import com.draratix.android.sdk.header.WebTrafficHeaderFragment
import com.draratix.android.sdk.placement.DraraTixRewardedShowListener
import com.draratix.android.sdk.placement.Placement
import com.draratix.standin.StandInAdServer
import java.time.Duration
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** A web traffic ad in the offer viewer: its header counts the pages down, then next, then finish. */
@RunWith(RobolectricTestRunner::class)
class WebTrafficTest {
    private val server = StandInAdServer()
    private val events = mutableListOf<String>()

    @After
    fun stop() = server.close()

    /** Lets the screen's countdown run (the main looper's clock moves on) until [done]. */
    private fun waitFor(done: () -> Boolean) {
        repeat(100) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(5)
        }
    }

    /** Loads and shows [ad] on placement "traffic", and opens the offer viewer the SDK started. */
    private fun show(ad: JSONObject): Pair<ActivityController<DraraTixOfferViewerActivity>, WebTrafficHeaderFragment> {
        server.pointSdkHere()
        server.addPlacement("traffic", "rewarded", ad.put("type", "web_traffic").put("page_seconds", 2))
        assertTrue(initialize(RuntimeEnvironment.getApplication()).success)
        val placement = DraraTix.getPlacement("traffic")
        var loaded = false
        placement.loadAd { loaded = it }
        idleUntil { loaded }
        placement.showAd(object : DraraTixRewardedShowListener {
            override fun onAdStarted(placement: Placement) { events += "started" }
            override fun onAdImpression(placement: Placement) { events += "impression" }
            override fun onAdRewarded(placement: Placement, rewardName: String, rewardValue: Int) { events += "rewarded $rewardName $rewardValue" }
            override fun onAdDisplayError(placement: Placement, draraTixError: DraraTixErrors) { events += "error" }
            override fun onAdClosed(placement: Placement, finished: Boolean) { events += "closed $finished" }
        })
        idleUntil { events.size >= 2 }
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val screen = Robolectric.buildActivity(DraraTixOfferViewerActivity::class.java, intent).setup()
        return screen to screen.get().supportFragmentManager.findFragmentById(R.id.header_fragment) as WebTrafficHeaderFragment
    }

    /** Lets the screen go once it finishes, and waits for the listener's last call. */
    private fun closeScreen(screen: ActivityController<DraraTixOfferViewerActivity>) {
        waitFor { screen.get().isFinishing }
        screen.pause()
        idleUntil { events.any { it.startsWith("closed") } }
    }

    /** What the script asks of the screen: [call] runs on the screen's controller, on the main thread. */
    private fun ask(screen: ActivityController<DraraTixOfferViewerActivity>, call: suspend DraraTixWebTrafficViewController.() -> Unit) {
        val controller = screen.get().controller as DraraTixWebTrafficViewController
        controller.launch { controller.call() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pagesCountDownThenNextThenFinishRewardsAndClosesTheAd() {
        val pages = JSONArray().put(server.baseUrl() + "/page1").put(server.baseUrl() + "/page2")
        val (screen, header) = show(JSONObject().put("pages", pages).put("reward_name", "coins").put("reward_amount", 3))
        waitFor { header.nextButton.visibility == View.VISIBLE }
        assertEquals(2, header.pageCountIndicator.childCount)
        assertEquals(View.GONE, header.finishButton.visibility)
        header.nextButton.performClick()
        waitFor { header.finishButton.visibility == View.VISIBLE }
        val webView = screen.get().controller!!.webView.innerWebView
        assertEquals(server.baseUrl() + "/page2", shadowOf(webView).lastLoadedUrl)
        header.finishButton.performClick()
        closeScreen(screen)
        assertEquals(listOf("started", "impression", "rewarded coins 3", "closed true"), events)
    }

    @Test
    fun closingBeforeTheEndClosesUnfinishedWithoutAReward() {
        val (screen, header) = show(JSONObject().put("url", server.baseUrl() + "/page1").put("reward_name", "coins").put("reward_amount", 3))
        header.closeButton.performClick()
        closeScreen(screen)
        assertEquals(listOf("started", "impression", "closed false"), events)
    }

    @Test
    fun aSecondDialogShowsOnlyItsOwnButtons() {
        val (screen, _) = show(JSONObject().put("url", server.baseUrl() + "/page1"))
        ask(screen) { showDialog("""{"message":"first","buttons":[{"name":"Stay","script":"a()"},{"name":"Leave","script":"b()"}]}""") }
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        ask(screen) { showDialog("""{"message":"second","buttons":[{"name":"OK","script":"c()"}]}""") }
        val second = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("OK", second.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        assertEquals(View.GONE, second.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
    }

    @Test
    fun aPausedCountdownRunsAgainAfterResume() {
        val (screen, header) = show(JSONObject().put("url", server.baseUrl() + "/page1"))
        val controller = screen.get().controller as DraraTixWebTrafficViewController
        waitFor { controller.viewJob != null }
        ask(screen) { pauseCountDownTimer() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(View.GONE, header.finishButton.visibility)

        ask(screen) { resumeCountDownTimer() }
        waitFor { header.finishButton.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, header.finishButton.visibility)
    }
}
