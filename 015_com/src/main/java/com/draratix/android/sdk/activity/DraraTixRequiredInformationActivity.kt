/*
 * Builds a form at runtime from the required-information entries of a scope that a registry
 * factory creates for this activity, then checks the answers and hands them to that scope.
 * onCreate gets the scope and calls addFormFields, which adds a date field that opens a picker, a
 * radio group or a digits-only number field for each entry, and tags each view with its entry.
 * onSubmitClicked later finds each view again through that tag, reads and checks its value, and
 * either sends the collected map once or shows a toast. The flags requestSent and backPressed
 * decide whether onDestroy still has to close the flow. datePickerDate keeps the last chosen date
 * as the next picker's start.
 */
package com.draratix.android.sdk.activity

import android.app.DatePickerDialog
import android.content.ActivityNotFoundException
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.text.method.DigitsKeyListener
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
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
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.draratix.android.R
import com.draratix.android.sdk.api.data.NaturalNumberInfo
import com.draratix.android.sdk.api.data.RequiredInfo
import com.draratix.android.sdk.api.data.DateInfo
import com.draratix.android.sdk.api.data.SingleSelectInfo
import com.draratix.android.sdk.api.data.UiComponents
import com.draratix.android.sdk.footer.FooterContract
import com.draratix.android.sdk.footer.FooterFragment
import com.draratix.android.sdk.footer.FooterPresenterImpl
import com.draratix.android.sdk.utility.DraraTixLog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * This activity holds the user required information input form structure
 */
class DraraTixRequiredInformationActivity : AppCompatActivity(), FooterContract.URLPresenter {

    lateinit var scrollView: ScrollView
    lateinit var formContainer: ViewGroup
    lateinit var submitButton: Button
    lateinit var progressView: ProgressBar
    /**
     * Starts at today's date and is overwritten by each picked date, so the next picker opens on
     * the last choice; month is zero-based as in Calendar.
     */
    lateinit var datePickerDate: DatePickerDate
    lateinit var calendar: Calendar
    /**
     * Null until the first tap on a date field; each tap replaces it with a new dialog, and onStop
     * dismisses the current one.
     */
    var datePickerDialog: DatePickerDialog? = null
    /**
     * Screen density set in onCreate; every dp value below is multiplied by it to get pixels.
     */
    var density: Float = 0.0F
    /**
     * Becomes true on the first valid submit; it blocks a second send and stops onDestroy from
     * closing the flow.
     */
    var requestSent = false
    /**
     * Set by onBackPressed so that onDestroy does not close a flow that was already aborted.
     */
    var backPressed = false
    lateinit var footerFragment: FooterFragment
    lateinit var uiComponents: UiComponents
    lateinit var requiredInformation: List<RequiredInfo>
    lateinit var requiredInfoController: RequiredInformationCoroutineScope
    lateinit var titleView: TextView

    /**
     * The annotation is needed because addFormFields, called from here, requires API 21 for its
     * tint lists.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no factory registered the scope cannot be built, so the activity finishes before
        // any lateinit field is set.
        val factory = ActivityRegistry.requiredInformationActivityFactory
        if (factory == null) {
           DraraTixLog.w("Cancelling ad. Cannot recreate DraraTixRequiredInformationActivity.")
            finish()
            return
        }
        // Created first because onBackPressed and onDestroy both use it; on the early finish above
        // it stays unset, and the try in onDestroy catches the resulting exception.
        requiredInfoController = factory.createRequiredInformationScope(this)

        density = resources.displayMetrics.density

        // Saved state means the system recreated the activity, so the flow is aborted in the scope
        // and the form is never built.
        if (savedInstanceState != null) {
            DraraTixLog.d("Cancelling ad because activity was destroyed.")
            requiredInfoController.launch {
                abortRequiredInformation(requiredInfoController)
            }
            finish()
            return
        }

        uiComponents = requiredInfoController.uiComponents
        requiredInformation = requiredInfoController.requiredInformation
        setContentView(R.layout.draratix_prequal_layout)

        // The picker's first default is the current date.
        calendar = Calendar.getInstance()
        datePickerDate = DatePickerDate(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )

        scrollView = findViewById(R.id.draratix_scroller)
        formContainer = findViewById(R.id.draratix_form_container)
        titleView = findViewById(R.id.draratix_title_textview)
        // Besides adding the fields, this assigns submitButton, which must happen before the
        // button is sized below.
        addFormFields(requiredInformation)

        progressView = findViewById(R.id.draratix_progress)

        footerFragment =
            supportFragmentManager.findFragmentById(R.id.draratix_footer_fragment) as FooterFragment

        // The activity passes itself as the first argument; it implements
        // FooterContract.URLPresenter, whose didTapURL is below. The presenter object is not kept.
        FooterPresenterImpl(
            this,
            null,
            uiComponents.userInfoForm.footer,
            footerFragment,
            false,
            requiredInfoController.imageCacheManager
        )

        titleView.text = uiComponents.userInfoForm.title
        titleView.textSize = uiComponents.userInfoForm.titleSize
        val layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        submitButton.layoutParams = layoutParams
        // 10 dp rounded to the nearest pixel, for example density 2.0 gives 20.5 and so 20 px,
        // density 1.5 gives 15 px.
        val amount = (density * 10 + 0.5f).toInt()
        submitButton.setPadding(amount, amount, amount, amount)
        // The form is shown and the spinner hidden only after every field has been added.
        scrollView.visibility = View.VISIBLE
        progressView.visibility = View.GONE
    }

    override fun onStop() {
        // Dismisses any open picker whenever the activity stops; the next tap builds a new dialog.
        datePickerDialog?.dismiss()
        super.onStop()
    }

    override fun onDestroy() {
        try {
            // a back press already aborts the required info flow
            if (!backPressed && !requestSent) {
                // Runs only when neither a back press nor a sent request has already ended the
                // flow, for example when the activity finishes some other way.
                requiredInfoController.launch {
                    closeRequiredInfo(requiredInfoController, false)
                }
            }
        } catch (e: Exception) {
            // Also reached when requiredInfoController was never set because the factory was
            // missing.
            DraraTixLog.e("Error cleaning up required info activity.")
        }
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Set before the abort is launched, so the later onDestroy skips closeRequiredInfo.
        backPressed = true
        requiredInfoController.launch {
            abortRequiredInformation(requiredInfoController)
        }

        super.onBackPressed()
    }

    /**
     * Hide the keyboard when the user clicks outside of an editText element
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Copied into a local so that the is-check below can smart cast it to EditText.
        val currentFocus = currentFocus

        if (event.action == MotionEvent.ACTION_DOWN && currentFocus is EditText) {
            val outRect = Rect()

            // Screen coordinates, the same space as rawX and rawY.
            currentFocus.getGlobalVisibleRect(outRect)

            if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                currentFocus.clearFocus()

                val imm = ContextCompat.getSystemService(this, InputMethodManager::class.java)
                imm?.hideSoftInputFromWindow(currentFocus.windowToken, 0)
            }
        }

        // The event is always passed on, so a tap outside a field still reaches its target after
        // the keyboard is hidden.
        return super.dispatchTouchEvent(event)
    }

    override fun didTapURL(url: String) {
        val builder = CustomTabsIntent.Builder()
        val intent = builder.build()
        try {
            // Opens the link in a Custom Tab; if no app can handle it, the error is logged and
            // nothing else happens.
            intent.launchUrl(this, Uri.parse(url))
        } catch (e: ActivityNotFoundException) {
            DraraTixLog.d("Could not launch activity")
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun addFormFields(requiredInformation: List<RequiredInfo>) {
        // labelRightPadding is used as both the top and bottom margin of each label, while
        // labelLeftPadding is its left margin.
        val labelLeftPadding = (10 * density).toInt()
        val labelRightPadding = (5 * density).toInt()
        for (information in requiredInformation) {
            val label = TextView(this)
            label.text = information.title
            label.textSize = 18f
            val labelLayoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            labelLayoutParams.setMargins(labelLeftPadding, labelRightPadding, 0, labelRightPadding)

            // Looks up the same button on every pass; the button is styled once after the loop.
            submitButton = findViewById(R.id.draratix_submit_button)

            if (information is DateInfo) {
                val editText = EditText(this)
                editText.contentDescription = information.name
                // The entry object itself is the tag, and onSubmitClicked uses findViewWithTag
                // with that entry to get this view back.
                editText.tag = information
                // Not focusable, so a tap opens the picker and no keyboard appears; the text
                // changes only through the picker.
                editText.isFocusable = false
                editText.isFocusableInTouchMode = false
                editText.isClickable = true
                editText.setOnClickListener { showDatePicker(information, editText, it) }
                val editTextLayoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                editTextLayoutParams.setMargins(
                    (10 * density).toInt(), (5 * density).toInt(), (10 * density).toInt(),
                    (5 * density).toInt()
                )
                formContainer.addView(label, labelLayoutParams)
                formContainer.addView(editText, editTextLayoutParams)
            } else if (information is SingleSelectInfo) {
                val radioGroup = RadioGroup(this)
                radioGroup.tag = information

                for (item in information.values) {
                    val radioButton = RadioButton(this)
                    // The submitted value is the tag, item.value, while item.label is only the
                    // shown text.
                    radioButton.tag = item.value
                    radioButton.text = item.label
                    radioButton.setTextColor(Color.BLACK)
                    radioButton.buttonTintList =
                        resources.getColorStateList(R.color.draratix_prequal_radio_button)
                    radioGroup.addView(radioButton)
                }

                formContainer.addView(label, labelLayoutParams)
                // The radio group reuses the label's wrap-content params and margins.
                formContainer.addView(radioGroup, labelLayoutParams)
            } else if (information is NaturalNumberInfo) {
                val container =
                    layoutInflater.inflate(
                        R.layout.draratix_edit_text_with_error,
                        null
                    ) as LinearLayout
                // For number entries the tag is on the inflated container, not on the EditText, so
                // lookups go through the container.
                container.tag = information

                val editText = container.findViewById<EditText>(R.id.draratix_editText)
                val titleView = container.findViewById<TextView>(R.id.draratix_titleView)
                val errorView = container.findViewById<TextView>(R.id.draratix_errorView)
                titleView.text = information.title
                editText.contentDescription = information.name
                editText.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
                editText.hint = information.hint
                // Only digits are accepted, so no minus sign or decimal point can be typed.
                editText.keyListener = DigitsKeyListener.getInstance("0123456789")
                // MaxValueFilter rejects any edit that would exceed max, and LengthFilter caps the
                // length at max's digit count, for example max 120 allows 3 characters.
                editText.filters = arrayOf(
                    MaxValueFilter(information.max),
                    InputFilter.LengthFilter(information.max.toString().length)
                )

                val editTextLayoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                editTextLayoutParams.setMargins(
                    (10 * density).toInt(), (5 * density).toInt(),
                    (10 * density).toInt(), 0
                )

                val containerTextLayoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                containerTextLayoutParams.setMargins(
                    (14 * density).toInt(), 0, (10 * density).toInt(),
                    (5 * density).toInt()
                )

                // This titleView is the local one from the inflated container, not the activity's
                // title field.
                titleView.layoutParams = labelLayoutParams
                editText.layoutParams = editTextLayoutParams
                errorView.layoutParams = containerTextLayoutParams

                formContainer.addView(container)
            }
        }

        // Exactly API 21 gets a color filter on the background drawable; every other level gets a
        // background tint list.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            submitButton.background
                .setColorFilter(
                    resources.getColor(R.color.draratix_submit_red),
                    PorterDuff.Mode.SRC
                )
        } else {
            submitButton.backgroundTintList =
                ColorStateList.valueOf(resources.getColor(R.color.draratix_submit_red))
        }
        submitButton.setTextColor(Color.WHITE)
        submitButton.setOnClickListener { onSubmitClicked(requiredInformation, it) }
    }

    /**
     * Wraps the real listener in a field that can be set to null, so the dialog stops reaching the
     * lambda, which holds the EditText and the activity.
     */
    class DatePickerListener(delegate: DatePickerDialog.OnDateSetListener) :
        DatePickerDialog.OnDateSetListener {
        var listener: DatePickerDialog.OnDateSetListener? = delegate

        override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
            listener?.onDateSet(view, year, month, day)
        }
    }

    /**
     * The picker opens on datePickerDate; on set, the date is written to the field as yyyy-MM-dd,
     * for example year 1990, month 0, day 5 gives 1990-01-05 because months are zero-based.
     */
    private fun showDatePicker(information: RequiredInfo, editText: EditText, view: View) {
        val dateSetListener =
            DatePickerDialog.OnDateSetListener { picker, year, month, day ->
                val date = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                // Clearing first drops the time and any older fields, so only the picked date is
                // formatted.
                calendar.clear()
                calendar.set(year, month, day)
                editText.setText(date.format(calendar.time))
                datePickerDate.year = year
                datePickerDate.month = month
                datePickerDate.day = day
            }
        val listener = DatePickerListener(dateSetListener)
        datePickerDialog =
            DatePickerDialog(
                this, listener, datePickerDate.year, datePickerDate.month,
                datePickerDate.day
            )
        datePickerDialog?.setTitle(information.title)
        // The dialog is always created, but shown only while the activity is not finishing.
        if (!isFinishing) {
            datePickerDialog?.show()
        }

        // drop the delegate once the dialog's window is detached
        datePickerDialog!!.window!!.decorView.viewTreeObserver.addOnWindowAttachListener(
            object :
                ViewTreeObserver.OnWindowAttachListener {
                override fun onWindowAttached() {}

                override fun onWindowDetached() {
                    listener.listener = null
                }
            }
        )
    }

    /**
     * Checks entries in list order, reads each from its tagged view and stops at the first missing
     * or out-of-range answer; if all pass, the map keyed by entry name is sent once and the
     * activity finishes.
     */
    private fun onSubmitClicked(requiredInformation: List<RequiredInfo>, view: View) {
        // check to see if all the form fields are filled in
        var isFormValid = true
        val formData: HashMap<String, String> = HashMap()
        for (requiredInfo in requiredInformation) {
            // A DateInfo field is the date field, so its text is submitted as a
            // "yyyy-MM-dd" string.
            val isBirthday = requiredInfo is DateInfo
            val value: String? =
                if (requiredInfo is DateInfo) {
                    val textField = formContainer.findViewWithTag<EditText>(requiredInfo)
                    // Empty until a date has been picked, which counts as missing below.
                    textField.text.toString()
                } else if (requiredInfo is SingleSelectInfo) {
                    val radioGroup = formContainer.findViewWithTag<RadioGroup>(requiredInfo)
                    var value: String? = null
                    // Takes the first checked button; if none is checked the value stays null and
                    // the entry counts as missing.
                    for (index in 0 until radioGroup.childCount) {
                        val radio = radioGroup.getChildAt(index) as RadioButton
                        if (radio.isChecked) {
                            value = radio.tag as String
                            break
                        }
                    }
                    value
                } else if (requiredInfo is NaturalNumberInfo) {
                    val container = formContainer.findViewWithTag<LinearLayout>(requiredInfo)
                    val editText = container.findViewById<EditText>(R.id.draratix_editText)
                    editText.text.toString()
                } else {
                    DraraTixLog.e("Requirement type not supported")
                    // An entry of another type yields null, so it makes the whole form invalid.
                    null
                }

            when {
                value == null || value.isEmpty() -> {
                    DraraTixLog.v("RequiredInformation not entered: ${requiredInfo.name}")
                    isFormValid = false
                    // The loop stops here, so later entries are not read and the map stays
                    // incomplete, but it is not sent.
                    break
                }
                // isBirthday is true exactly when the entry is a DateInfo.
                isBirthday || requiredInfo is SingleSelectInfo -> formData[requiredInfo.name] = value
                requiredInfo is NaturalNumberInfo -> {
                    val container = formContainer.findViewWithTag<LinearLayout>(requiredInfo)
                    val errorView = container.findViewById<TextView>(R.id.draratix_errorView)
                    try {
                        val number = value.toInt()
                        // An out-of-range number goes the same way as a bad parse; for example
                        // with min 18 and max 120, "17" shows invalidAnswerMessage under the
                        // field.
                        if (number < requiredInfo.min || number > requiredInfo.max) {
                            throw NumberFormatException("RequiredInformation not entered: ${requiredInfo.name}")
                        }
                        formData[requiredInfo.name] = value
                    } catch (e: NumberFormatException) {
                        DraraTixLog.v(e.localizedMessage)
                        isFormValid = false
                        errorView.text = requiredInfo.invalidAnswerMessage
                        errorView.visibility = View.VISIBLE
                        break
                    }
                }
            }
        }

        // A second tap after a send starts nothing and shows the please-wait message instead.
        if (isFormValid && !requestSent) {
            requestSent = true
            requiredInfoController.launch {
                sendRequiredInformation(formData, requiredInfoController)
            }
            // finish is called right after launching the send, without waiting for it to end.
            finish()
        } else {
            // The y offset is the bottom of the tapped view within its parent, used for a toast
            // placed at the top.
            val location = view.top + view.height
            val message = if (requestSent) {
                resources.getString(R.string.draratix_MSG_PLEASE_WAIT)
            } else {
                resources.getString(R.string.draratix_MSG_PLEASE_FILL_IN_ALL_FIELDS)
            }
            val toast = Toast.makeText(applicationContext, message, Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.TOP, 0, location)
            toast.show()
        }
    }

    /**
     * Mutable holder for the picker's last date, with a zero-based month.
     */
    inner class DatePickerDate(var year: Int, var month: Int, var day: Int)

    /**
     * Rebuilds the text the edit would produce by splicing source into dest, then accepts it only
     * if it parses to at most maxValue. For example, with max 120 and "12", typing 5 gives "125"
     * and is rejected. Deleting everything gives "", which fails to parse, and the returned ""
     * still equals the empty replacement, so the deletion goes through.
     */
    class MaxValueFilter(val maxValue: Int) : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            try {
                val input = Integer.parseInt(
                    dest.toString().substring(0, dstart) + source.subSequence(
                        start,
                        end
                    ).toString() + dest.toString().substring(dend, dest.toString().length)
                )
                if (input <= maxValue) {
                    // Null keeps the edit as typed.
                    return null
                }
            } catch (nfe: NumberFormatException) {
                DraraTixLog.d("NumberFormatException for EditText field input: ${nfe.localizedMessage}")
            }
            // An empty replacement drops the inserted text, which also covers numbers too long for
            // Int.
            return ""
        }
    }
}
