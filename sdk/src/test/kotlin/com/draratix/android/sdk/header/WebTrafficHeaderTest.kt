package com.draratix.android.sdk.header

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.draratix.android.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebTrafficHeaderTest {

    private val model = WebTrafficHeader(
        "FFFFFF", "Page title", "Next", "Finish", "Wait %s", 40, 30, 40, 30,
        "00AA00", "0000AA", "CCCCCC", "333333", 50, "000000", "FFFFFF", null
    )

    @Test
    fun pagesCountdownNextAndFinishReachTheNavigation() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = WebTrafficHeaderFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val taps = mutableListOf<String>()
        val presenter = WebTrafficHeaderPresenter(model, fragment, true, object : NavigationPresenter {
            override fun onNextClicked() { taps += "next" }
            override fun onCloseClicked() { taps += "close" }
            override fun onFinishClicked() { taps += "finish" }
        })
        val header = fragment.requireView()

        presenter.updatePageCount(3)
        assertEquals(3, fragment.pageCountIndicator.childCount)
        assertEquals("Page title", header.findViewById<TextView>(R.id.draratix_title).text.toString())

        presenter.setCountDownTime("0:05")
        assertEquals("Wait 0:05", header.findViewById<TextView>(R.id.draratix_countdown).text.toString())
        assertEquals(View.GONE, fragment.nextButton.visibility)

        presenter.showNextButton()
        assertEquals(View.GONE, header.findViewById<View>(R.id.draratix_countdown).visibility)
        fragment.nextButton.performClick()

        presenter.showFinishButton()
        assertEquals(View.GONE, fragment.nextButton.visibility)
        assertEquals(View.GONE, fragment.closeButton.visibility)
        fragment.finishButton.performClick()

        assertEquals(listOf("next", "finish"), taps)
    }
}
