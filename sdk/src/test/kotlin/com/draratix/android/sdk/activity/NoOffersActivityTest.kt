package com.draratix.android.sdk.activity

import android.graphics.Color
import android.widget.TextView
import com.draratix.android.R
import com.draratix.android.sdk.api.data.UiComponents
import com.draratix.android.sdk.presentation.ActivityResultListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoOffersActivityTest {

    private val dismissed = mutableListOf<Boolean>()

    private fun handOver(uiComponents: String) {
        ActivityHolder.noOffersPresenter = ActivityResultParams(
            object : ActivityResultListener {
                override fun onAdDismissed(wasCompleted: Boolean) { dismissed += wasCompleted }
                override fun onAdRewarded() {}
                override fun requiredInfoPresentationCancelled() {}
                override fun requiredInfoPresentationCompletedWithParams(requiredInfoParams: String) {}
            },
            UiComponents.parser.parse(uiComponents),
            CoroutineScope(Dispatchers.Unconfined)
        )
    }

    @Test
    fun showsTheScriptsMessageAndClosingDismissesTheAdOnce() {
        handOver("""{"no_ad":{"title":"Nothing to show","title_color":"FF0000","title_size":20}}""")
        val controller = Robolectric.buildActivity(DraraTixNoOffersActivity::class.java).setup()
        val activity = controller.get()
        val title = activity.findViewById<TextView>(R.id.draratix_no_ad_title)
        assertEquals("Nothing to show", title.text.toString())
        assertEquals(Color.RED, title.currentTextColor)

        activity.findViewById<android.view.View>(R.id.draratix_close_button).performClick()
        assertTrue(activity.isFinishing)
        controller.destroy()
        assertEquals(listOf(false), dismissed)
    }

    @Test
    fun withNothingHandedOverItClosesAtOnce() {
        ActivityHolder.noOffersPresenter = null
        val activity = Robolectric.buildActivity(DraraTixNoOffersActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        assertTrue(dismissed.isEmpty())
    }
}
