package com.draratix.android.sdk.activity

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.draratix.android.R
import com.draratix.android.sdk.api.data.RequiredInfo
import com.draratix.android.sdk.api.data.UiComponents
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.presentation.ActivityResultListener
import com.draratix.android.sdk.utility.ImageMemoryCache
import com.draratix.android.sdk.utility.OperationResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class RequiredInformationActivityTest {

    /** What the form reported, in order. */
    private val reported = mutableListOf<String>()

    private val listener = object : ActivityResultListener {
        override fun onAdDismissed(wasCompleted: Boolean) { reported += "dismissed($wasCompleted)" }
        override fun onAdRewarded() { reported += "rewarded" }
        override fun requiredInfoPresentationCancelled() { reported += "cancelled" }
        override fun requiredInfoPresentationCompletedWithParams(requiredInfoParams: String) { reported += requiredInfoParams }
    }

    private fun parse(json: String) = (RequiredInfo.RequiredInfoParser.parse(json) as OperationResult.Success).value

    @Before
    fun handOverTheForm() {
        val context = RuntimeEnvironment.getApplication()
        val noNetwork = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(NetworkController::class.java)) { _, _, _ ->
            error("the form loads nothing")
        } as NetworkController
        ActivityHolder.requiredInfoPresenter = ImageCacheLaunchParams(
            listener,
            ImageMemoryCache(context, noNetwork),
            UiComponents.parser.parse("""{"user_info_form":{"title":"Tell us about you","footer":{"text":"Terms"}}}"""),
            listOf(
                parse("""{"Type":"NaturalNumber","Title":"Age","Name":"age","min":18,"max":99}"""),
                parse("""{"Type":"SingleSelectSet","Title":"Gender","Name":"gender","Values":[{"Label":"Female","Value":"f"},{"Label":"Male","Value":"m"}]}""")
            ),
            CoroutineScope(Dispatchers.Unconfined)
        )
    }

    private fun open() = Robolectric.buildActivity(DraraTixRequiredInformationActivity::class.java).setup()

    private fun DraraTixRequiredInformationActivity.age() =
        findViewById<LinearLayout>(R.id.draratix_form_container).getChildAt(0)

    private fun DraraTixRequiredInformationActivity.submit() {
        findViewById<Button>(R.id.draratix_submit_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anEmptyFieldShowsTheErrorAndAValidFormReportsItsValues() {
        val activity = open().get()
        assertEquals("Tell us about you", activity.findViewById<TextView>(R.id.draratix_title_textview).text.toString())
        assertEquals("Terms", activity.findViewById<TextView>(R.id.draratix_footer_text).text.toString())

        activity.submit()
        assertEquals(activity.getString(R.string.draratix_MSG_PLEASE_FILL_IN_ALL_FIELDS), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertTrue(reported.isEmpty())

        activity.age().findViewById<EditText>(R.id.draratix_editText).setText("17")
        val gender = activity.findViewById<LinearLayout>(R.id.draratix_form_container).getChildAt(2) as RadioGroup
        (gender.getChildAt(0) as RadioButton).isChecked = true
        activity.submit()
        val error = activity.age().findViewById<TextView>(R.id.draratix_errorView)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals("Please enter a number between 18 and 99.", error.text.toString())
        assertFalse(activity.isFinishing)

        activity.age().findViewById<EditText>(R.id.draratix_editText).setText("30")
        activity.submit()
        assertTrue(activity.isFinishing)
        assertEquals(1, reported.size)
        val params = JSONObject(reported[0])
        assertEquals("30", params.getString("age"))
        assertEquals("f", params.getString("gender"))
    }

    @Test
    fun aRecreatedFormCancelsAndAClosedOneReportsTheDismissal() {
        // the destroyed instance reports its dismissal, the recreated one cancels, once
        open().recreate().destroy()
        assertEquals(listOf("dismissed(false)", "cancelled"), reported)

        reported.clear()
        val controller = open()
        controller.get().onCloseRequested()
        controller.destroy()
        assertEquals(listOf("dismissed(false)"), reported)
    }

    @Test
    fun theFormOpensWithAnEmptyRequirementList() {
        ActivityHolder.requiredInfoPresenter = ActivityHolder.requiredInfoPresenter!!.run {
            ImageCacheLaunchParams(activityResultListener, imageCacheManager, uiComponents, listOf(), scope)
        }
        val activity = open().get()
        assertEquals("Tell us about you", activity.findViewById<TextView>(R.id.draratix_title_textview).text.toString())
        assertEquals(0, activity.findViewById<LinearLayout>(R.id.draratix_form_container).childCount)
        assertFalse(activity.isFinishing)
    }
}
