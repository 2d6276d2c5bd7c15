/*
 * Shows a form built at runtime from a list of RequiredInfo entries (dates, single choices and
 * whole numbers), checks what the user entered and launches a coroutine on a ViewerScope with the
 * answers before finishing. The ViewerScope is built in onCreate from the shared ActivityHolder
 * data. populateForm tags each input view with its RequiredInfo object, so that submitForm can
 * find the view again with findViewWithTag. The requestSent and cancelled flags decide whether
 * onDestroy launches the dismiss coroutine. The footer is driven by a FooterPresenter that calls
 * back into this activity for URL and icon taps.
 */
package com.draratix.android.sdk.activity

import android.app.DatePickerDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.text.method.DigitsKeyListener
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.draratix.android.R
import com.draratix.android.sdk.api.data.DateInfo
import com.draratix.android.sdk.api.data.NaturalNumberInfo
import com.draratix.android.sdk.api.data.SingleSelectInfo
import com.draratix.android.sdk.api.data.RequiredInfo
import com.draratix.android.sdk.api.data.OffersAvailableResponse
import com.draratix.android.sdk.api.data.UiComponents
import com.draratix.android.sdk.core.DraraTixActivityListener
import com.draratix.android.sdk.core.DraraTixGlobals
import com.draratix.android.sdk.footer.FooterContract
import com.draratix.android.sdk.footer.FooterFragment
import com.draratix.android.sdk.footer.FooterPresenter
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.ImageCacheManager
import com.draratix.android.sdk.utility.ViewUtils
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * In onCreate the activity adds itself, through a WeakReference, to the controller's
 * activityListeners; onCloseRequested simply finishes.
 */
internal class DraraTixRequiredInformationActivity : AppCompatActivity(), FooterContract.URLPresenter, FooterContract.NavigationPresenter, DraraTixActivityListener {
    private lateinit var scrollView: ScrollView
    /**
     * Each element doubles as the tag of its input view, so submitForm looks views up by these
     * same objects.
     */
    private lateinit var requiredInformations: List<RequiredInfo>
    private lateinit var formContainer: ViewGroup
    private lateinit var titleView: TextView
    private lateinit var submitButton: Button
    private lateinit var progressView: ProgressBar
    /**
     * A single instance is shared by all date fields: it starts at today and is overwritten on
     * each pick, so every date dialog opens at the most recently picked date.
     */
    private lateinit var datePickerDate: DatePickerDate
    /**
     * Reused by onDatePicked only to turn the picked year, month and day into a Date for
     * formatting.
     */
    private lateinit var calendar: Calendar
    private lateinit var footerFragment: FooterFragment
    private lateinit var requiredInfoController: ViewerScope
    private lateinit var uiComponents: UiComponents
    /**
     * Holds only the most recently created dialog; onStop checks isInitialized because it stays
     * unset until a date field is tapped.
     */
    private lateinit var datePickerDialog: DatePickerDialog

    /**
     * Screen density used to turn dp margins into pixels; at density 2.0 a 10 dp margin becomes 20
     * px.
     */
    private var density: Float = 0f
    /**
     * Set once a valid form has been handed to the controller; it blocks a second launch, switches
     * the toast to the "please wait" text and stops onDestroy from sending a dismissal.
     */
    private var requestSent: Boolean = false

    // when set, onDestroy skips the dismissal notification
    private var cancelled: Boolean = false

    /**
     * A callback method for when a date has been picked in the DatePickerDialog.
     *
     * @param editText the EditText to be updated with the date picked in the DatePicker
     * @param datePicker the DatePicker
     * @param year the year picked in [datePicker]
     * @param month the month picked in [datePicker]
     * @param day the day picked in [datePicker]
     */
    private fun onDatePicked(activity: DraraTixRequiredInformationActivity, editText: EditText, datePicker: DatePicker, year: Int, month: Int, day: Int) {
        // Locale.US keeps the digits ASCII whatever the device locale. DatePicker and Calendar
        // both use zero-based months, so month 0 with day 5 formats as "-01-05".
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // clear() drops the current time of day, so only the picked date is set.
        calendar.clear()
        calendar.set(year, month, day)
        editText.setText(format.format(calendar.time))
        // Stored so the next dialog opens on this date.
        datePickerDate.year = year
        datePickerDate.month = month
        datePickerDate.day = day
    }

    private fun showDatePicker(activity: DraraTixRequiredInformationActivity, requirement: RequiredInfo, editText: EditText, view: View) {
        val listener = DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
            onDatePicked(activity, editText, datePicker, year, month, day)
        }

        // The dialog is given the wrapper rather than the raw listener, and the wrapper is handed
        // the dialog once it exists.
        val listenerWrapper = DatePickerListenerWrapper(listener)

        // Kept in the field so onStop can dismiss it; the initial selection comes from
        // datePickerDate.
        datePickerDialog = DatePickerDialog(activity, listenerWrapper,
                datePickerDate.year,
                datePickerDate.month, datePickerDate.day)

        datePickerDialog.setTitle(requirement.title)

        // The dialog is not shown while the activity is finishing, but attachWindowListener still
        // runs.
        if (!activity.isFinishing) {
            datePickerDialog.show()
        }

        listenerWrapper.attachWindowListener(datePickerDialog)
    }

    /**
     * Walks the requirements in list order and stops at the first missing or invalid entry. If
     * every entry is valid and nothing was sent yet, it launches the presentation action with a
     * name-to-value map and finishes; otherwise it shows a toast below the tapped view.
     */
    private fun submitForm(activity: DraraTixRequiredInformationActivity, requiredInformation: List<RequiredInfo>, view: View) {
        val requestData = HashMap<String, String>()
        // stays true only if every requirement has a valid entry
        var allEntered = true

        for (requirement in requiredInformation) {

            // Reads each value from the view tagged with that requirement; unsupported types yield
            // null and so count as missing.
            val inputValue = when (requirement) {
                is DateInfo -> {
                    // Views are found by tag, and the tag is the RequiredInfo object itself, as set
                    // in populateForm.
                    val editText = formContainer.findViewWithTag<EditText>(requirement)
                    editText.text.toString()
                }
                is SingleSelectInfo -> {
                    val radioGroup = formContainer.findViewWithTag<RadioGroup>(requirement)
                    var entry: String? = null

                    for (i in 0 until radioGroup.childCount) {
                        // The cast holds because populateForm adds only RadioButtons to the group.
                        val radioButton = radioGroup.getChildAt(i) as RadioButton

                        if (radioButton.isChecked) {
                            // The tag is the entry's value, not its label, so the value is what
                            // gets submitted.
                            entry = radioButton.tag as String
                            break
                        }
                    }
                    // Stays null when no button is checked, which counts as a missing entry.
                    entry
                }

                is NaturalNumberInfo -> {
                    val view = formContainer.findViewWithTag<LinearLayout>(requirement)
                    val editText = view.findViewById<EditText>(R.id.draratix_editText)
                    editText.text.toString()
                }
                else -> {
                    DraraTixLog.e("DraraTixRequiredInformationActivity", "Requirement type not supported")
                    null
                }
            }

            // Empty or null input ends the loop, so later fields are not checked. Date and choice
            // fields get no inline error, only the toast.
            if (inputValue.isNullOrEmpty()) {
                DraraTixLog.v("RequiredInformation not entered: ${requirement.name}")
                allEntered = false
                break
            }

            // Only the three supported types get here, because the else branch above already
            // produced null.
            when (requirement) {
                is DateInfo -> requestData[requirement.name] = inputValue
                is SingleSelectInfo -> requestData[requirement.name] = inputValue
                is NaturalNumberInfo -> {
                    val requirementLayout = formContainer.findViewWithTag<LinearLayout>(requirement)
                    val errorView = requirementLayout.findViewById<TextView>(R.id.draratix_errorView)
                    try {
                        // toInt throws NumberFormatException for text beyond Int range, and an
                        // out-of-range value is rethrown as the same type, so both share one
                        // handler. The range is inclusive: with min 1 and max 10, "10" is accepted
                        // and "11" shows the error.
                        val value = inputValue.toInt()
                        if (value !in requirement.min..requirement.max) {
                            throw NumberFormatException("RequiredInformation not entered: ${requirement.name}")
                        }
                        requestData[requirement.name] = inputValue
                    } catch (e: NumberFormatException) {
                        DraraTixLog.v(e.localizedMessage ?: "")
                        errorView.text = requirement.invalidAnswerMsg
                        // The error text comes from the requirement itself and is shown under that
                        // field's input.
                        errorView.visibility = View.VISIBLE
                        allEntered = false
                        break
                    }
                }
            }
        }

        // Both conditions are needed: valid input alone does not relaunch once requestSent is set.
        if (allEntered && !requestSent) {
            requestSent = true
            // Finishing right after the launch is fine because requestSent is already true, so
            // onDestroy will not also send a dismissal.
            requiredInfoController.launch(block = RequiredInfoPresentationAction(requiredInfoController, requestData))
            finish()
            return
        }

        // The tapped view's bottom edge, measured in its parent, becomes the toast's offset from
        // the top; top 400 and height 120 place it 520 px down.
        val displayHeight = view.top + view.height
        val messageStringId = if (requestSent) {
            R.string.draratix_MSG_PLEASE_WAIT
        } else {
            R.string.draratix_MSG_PLEASE_FILL_IN_ALL_FIELDS
        }

        val toast = Toast.makeText(applicationContext, resources.getString(messageStringId), Toast.LENGTH_LONG)
        toast.setGravity(Gravity.TOP or Gravity.CENTER, 0, displayHeight)
        toast.show()
    }

    /**
     * The order matters: holder check, listener registration, scope creation, then the recreation
     * check, then layout and form building.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The data comes from a shared holder rather than the intent, so it is null when the
        // activity is recreated without it, and the screen just finishes.
        val adData = ActivityHolder.requiredInfoPresenter
        
        if (null == adData) {
            DraraTixLog.w("DraraTixRequiredInformationActivity", "Cancelling ad. Cannot recreate DraraTixRequiredInformationActivity.")
            finish()
            return
        }

        DraraTixGlobals.instance.controller?.activityListeners?.add(WeakReference(this))

        // Wraps the holder's listener, image cache, UI components, requirement list and coroutine
        // scope; every later coroutine launch goes through this object.
        requiredInfoController = ViewerScope(
            adData.activityResultListener,
            adData.imageCacheManager,
            adData.uiComponents,
            adData.requiredInformation,
            adData.scope
        )

        density = resources.displayMetrics.density

        // A non-null bundle means the system recreated the activity, so the form is dropped: the
        // cancellation coroutine runs and cancelled is set to stop onDestroy from also sending a
        // dismissal.
        if (savedInstanceState != null) {
            DraraTixLog.d("DraraTixRequiredInformationActivity", "Cancelling ad because activity was destroyed.")

            requiredInfoController.launch { RequiredInfoCancelledCoroutine(requiredInfoController)() }
            cancelled = true

            finish()
            return
        }

        uiComponents = requiredInfoController.uiComponents
        requiredInformations = requiredInfoController.requiredInformation

        // Must come before the findViewById calls and populateForm, which all read views from this
        // layout.
        setContentView(R.layout.draratix_prequal_layout)
        calendar = Calendar.getInstance()
        datePickerDate = DatePickerDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        scrollView = findViewById(R.id.draratix_scroller)
        formContainer = findViewById(R.id.draratix_form_container)
        titleView = findViewById(R.id.draratix_title_textview)
        progressView = findViewById(R.id.draratix_progress)

        // populateForm also binds submitButton, so it must run before the button's layout params
        // and padding are set below.
        populateForm(requiredInformations)

        footerFragment = supportFragmentManager.findFragmentById(R.id.draratix_footer_fragment) as FooterFragment
        // The presenter is not kept here; this activity is passed as both the URL and the
        // navigation presenter.
        FooterPresenter(this, this, uiComponents.userInfoForm.footer, footerFragment, false, requiredInfoController.imageCacheManager)

        val titleData = uiComponents.userInfoForm
        titleView.text = titleData.title
        titleView.setTextSize(titleData.titleSize.toFloat())

        val submitButtonLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        submitButton.layoutParams = submitButtonLayoutParams

        // Adding 0.5 rounds to the nearest pixel: at density 2.625, 26.25 + 0.5 = 26.75, which
        // becomes 26.
        val padding = (10 * density + 0.5f).toInt()
        submitButton.setPadding(padding, padding, padding, padding)

        // The form is revealed and the progress spinner hidden only after all views are built.
        scrollView.visibility = View.VISIBLE
        progressView.visibility = View.GONE

        findViewById<View>(R.id.draratix_info_background)?.rootView?.let {
            ViewUtils.setupRootView(it)
        }

        // The empty callback consumes back presses, so the screen is left only through submit or
        // the footer close.
        onBackPressedDispatcher.addCallback {
            // back presses are consumed on this screen
        }
    }

    override fun onStop() {
        // The dialog is dismissed when the activity stops so it does not outlive the visible
        // screen.
        if (this::datePickerDialog.isInitialized) {
            datePickerDialog.dismiss()
        }
        super.onStop()
    }

    override fun onDestroy() {
        // When onCreate finished early because the holder was empty, requiredInfoController is
        // still uninitialized; accessing it throws, and the catch logs that instead of crashing.
        try {
            if (!cancelled && !requestSent) {
                requiredInfoController.launch { ControllerDismissCoroutine(requiredInfoController)() }
            }
        } catch (e: Exception) {
            DraraTixLog.e("DraraTixRequiredInformationActivity", "Error cleaning up required info activity.")
        }
        super.onDestroy()
    }

    /**
     * Clear EditText focus if user taps outside of it.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Only ACTION_DOWN is checked, in raw screen coordinates against the focused field's
        // global visible rect; the event is still passed on afterwards.
        val v = currentFocus
        if (event.action == MotionEvent.ACTION_DOWN && v is EditText) {
            val outRect = Rect()
            v.getGlobalVisibleRect(outRect)
            if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                v.clearFocus()
                ContextCompat.getSystemService(this, InputMethodManager::class.java)
                    ?.hideSoftInputFromWindow(v.getWindowToken(), 0)
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Opens the link in a Custom Tab; if no activity can handle it, the failure is logged and the
     * tap does nothing.
     */
    override fun didTapURL(url: String) {
        val intent = CustomTabsIntent.Builder().build()
        try {
            intent.launchUrl(this, Uri.parse(url))
        } catch (e: ActivityNotFoundException) {
            DraraTixLog.d("DraraTixRequiredInformationActivity", "Could not launch activity")
        }
    }

    /**
     * Forward and back footer taps do nothing on this screen.
     */
    override fun didTapForward() {
    }

    override fun didTapBack() {
    }

    /**
     * Index 0 opens the first footer icon's link and 1 the second; any other index, or a missing
     * icon, is ignored.
     */
    override fun didTapIcon(index: Int) {
        when (index) {
            0 -> {
                uiComponents.userInfoForm.footer.icon?.let { didTapURL(it.link) }
            }
            1 -> {
                uiComponents.userInfoForm.footer.icon2?.let { didTapURL(it.link) }
            }
        }
    }

    override fun onCloseRequested() {
        finish()
    }

    /**
     * Adds a title and an input for each requirement, in list order, to formContainer, and sets
     * each input's tag to its requirement for later lookup in submitForm. It also binds and styles
     * the submit button.
     */
    private fun populateForm(requiredInformation: List<RequiredInfo>) {
        submitButton = findViewById(R.id.draratix_submit_button)
        for (requirement in requiredInformation) {
            val titleView = TextView(this)
            titleView.text = requirement.title
            titleView.textSize = 18f
            val titleViewLayoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )

            titleViewLayoutParams.setMargins((10f * density).toInt(), (5 * density).toInt(), 0, (5 * density).toInt())

            when (requirement) {
                is DateInfo -> {

                    val editText = EditText(this)
                    editText.contentDescription = requirement.name
                    editText.tag = requirement
                    // Not focusable, so no keyboard appears; the text is set only by the date
                    // picker, which opens on click.
                    editText.isFocusable = false
                    editText.isFocusableInTouchMode = false
                    editText.isClickable = true

                    editText.setOnClickListener { view ->
                        showDatePicker(this, requirement, editText, view)
                    }

                    val editTextLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    editTextLayoutParams.setMargins((10f * density).toInt(), (5 * density).toInt(), (10 * density).toInt(), (5 * density).toInt())

                    formContainer.addView(titleView, titleViewLayoutParams)
                    formContainer.addView(editText, editTextLayoutParams)
                }

                is SingleSelectInfo -> {
                    val radioGroup = RadioGroup(this)
                    radioGroup.tag = requirement

                    // One radio button per entry: the value is kept in the tag for submission and
                    // the label is shown as text.
                    for(entry in requirement.values) {
                        val submissionMapEntry = entry
                        val radioButton = RadioButton(this)
                        radioButton.tag = entry.value
                        radioButton.text = submissionMapEntry.label
                        radioButton.setTextColor(Color.BLACK)
                        radioButton.buttonTintList = ContextCompat.getColorStateList(this, R.color.draratix_prequal_radio_button)
                        radioGroup.addView(radioButton)
                    }

                    formContainer.addView(titleView, titleViewLayoutParams)
                    // The radio group reuses the title's layout params object, so it gets the same
                    // margins.
                    formContainer.addView(radioGroup, titleViewLayoutParams)
                }
                is NaturalNumberInfo -> {
                    // Inflated with no parent, so the layout params are set explicitly below
                    // before it is added.
                    val view = layoutInflater.inflate(R.layout.draratix_edit_text_with_error, null) as LinearLayout
                    view.tag = requirement
                    val  editText = view.findViewById<EditText>(R.id.draratix_editText)
                    val viewTitleView = view.findViewById<TextView>(R.id.draratix_titleView)
                    val errorView = view.findViewById<TextView>(R.id.draratix_errorView)

                    viewTitleView.text = requirement.title

                    editText.contentDescription = requirement.name
                    editText.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
                    editText.hint = requirement.hint
                    // Digits only, so no minus sign or decimal point can be typed.
                    editText.keyListener = DigitsKeyListener.getInstance("0123456789")

                    val maxValueFilter = MaxValueInputFilter(requirement.max)
                    // Limits length to the digit count of max; max 120 allows 3 characters.
                    val lengthFilter = InputFilter.LengthFilter(requirement.max.toString().length)
                    editText.filters = arrayOf(maxValueFilter, lengthFilter)

                    val editTextLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    editTextLayoutParams.setMargins((10f * density).toInt(), (5 * density).toInt(), (10 * density).toInt(), 0)

                    val errorViewLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    errorViewLayoutParams.setMargins((14 * density).toInt(), 0, (10f * density).toInt(), (5 * density).toInt())

                    viewTitleView.layoutParams = titleViewLayoutParams
                    editText.layoutParams = editTextLayoutParams
                    errorView.layoutParams = errorViewLayoutParams

                    formContainer.addView(view)
                }

            }

        }

        // On API 21 exactly the background gets a color filter; on other versions a background
        // tint list is used.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            submitButton.background.setColorFilter(
                PorterDuffColorFilter(ContextCompat.getColor(this, R.color.draratix_submit_red), PorterDuff.Mode.SRC))
        } else {
            submitButton.backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(this, R.color.draratix_submit_red))
        }
        submitButton.setTextColor(Color.WHITE)
        // The listener captures the same list that built the form, so submitForm checks fields in
        // the same order.
        submitButton.setOnClickListener { view ->
            submitForm(this, requiredInformation, view)
        }
    }

    companion object {
        /** The helper-era form DraraTixViewUtilities calls: fetches the form's footer icons into the image cache. */
        @JvmStatic
        fun preloadRequiredImages(offersAvailableResponse: OffersAvailableResponse, context: Context) {
            // Returns silently if uiComponents, userInfoForm or footer is null.
            val footer = offersAvailableResponse.uiComponents?.userInfoForm?.footer ?: return
            // Only non-null icons are fetched, by their portrait URL, with null for both other
            // arguments.
            listOfNotNull(footer.icon, footer.icon2).forEach { ImageCacheManager.getInstance().fetchAndNotify(it.portraitUrl, null, null) }
        }
    }
}
