/*
 * Shows a header bar as a Fragment. onCreateView inflates the layout and stores its child views in
 * lateinit fields, and the HeaderView overrides then show, hide, tint and size those views as the
 * presenter directs. Each override reads those fields, so none may run before onCreateView has
 * returned, or an UninitializedPropertyAccessException is thrown. Clicks on the finish, close and
 * next controls travel the other way, through the presenter's viewController to its
 * headerEventHandler. setPageCount rebuilds the page lines, and setPageCountState recolours one of
 * them by index.
 */
package com.draratix.android.sdk.header

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.draratix.android.R
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.utility.DeviceOrientation
import com.draratix.android.sdk.utility.DisplayUtils

/**
 * A [Fragment] that shows the web traffic header.
 */
@Keep
class WebTrafficHeaderFragment : Fragment(), HeaderView {

    /**
     * The click listeners cast this to HeaderPresenter and its viewController to
     * DraraTixBaseViewController, so it must be both of those by the time a click arrives.
     */
    override lateinit var presenter: WebTrafficPresenter

    /**
     * the header containing the title, next button, finish button and stepper indicator.
     */
    lateinit var header: View

    private lateinit var headerContainer: LinearLayout

    private lateinit var closeButton: ImageView

    private lateinit var titleTextView: TextView

    /**
     * Holds one entry per inflated indicator line, in inflation order, so position i is the line
     * that setPageCountState recolours for index i.
     */
    private val pageCountLines = ArrayList<View>()

    private lateinit var countDownText: TextView

    private lateinit var nextButton: RelativeLayout

    private lateinit var nextButtonText: TextView

    private lateinit var nextButtonChevron: ImageView

    private lateinit var finishButton: RelativeLayout

    private lateinit var finishButtonText: TextView

    private lateinit var finishButtonChevron: ImageView

    private lateinit var spinner: ProgressBar

    private lateinit var pageCountIndicator: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Gets the specific Android fragment layout upon it's creation and sets the UI elements to
        // the fragment view.
        header = inflater.inflate(R.layout.draratix_header, container, false).apply {
            headerContainer = findViewById(R.id.draratix_header)
            titleTextView = findViewById(R.id.draratix_title)
            closeButton = findViewById(R.id.draratix_close_button)
            nextButton = findViewById(R.id.draratix_next_container)
            nextButtonText = findViewById(R.id.draratix_next)
            nextButtonChevron = findViewById(R.id.draratix_next_chevron)
            finishButtonText = findViewById(R.id.draratix_finish)
            finishButtonChevron = findViewById(R.id.draratix_finish_chevron)
            finishButton = findViewById(R.id.draratix_finish_container)
            countDownText = findViewById(R.id.draratix_countdown)
            // Each listener reads presenter when the click happens, not when it is attached, so
            // presenter only has to be set before the first click, not before onCreateView.
            finishButton.setOnClickListener {
                ((presenter as HeaderPresenter).viewController as DraraTixBaseViewController).headerEventHandler.onFinishClicked()
            }
            closeButton.setOnClickListener {
                ((presenter as HeaderPresenter).viewController as DraraTixBaseViewController).headerEventHandler.onCloseClicked()
            }
            nextButton.setOnClickListener {
                ((presenter as HeaderPresenter).viewController as DraraTixBaseViewController).headerEventHandler.onNextClicked()
            }
            spinner = findViewById(R.id.draratix_progress_spinner)
            pageCountIndicator = findViewById(R.id.draratix_page_count)
        }
        return header
    }

    override fun setTitleText(text: String) {
        titleTextView.text = DeviceOrientation.formatText(text)
    }

    override fun setMinHeight(minHeight: Int) {
        // convert from dp to pixels
        headerContainer.minimumHeight = DisplayUtils.dpToPx(minHeight, context)
    }

    override fun setBackgroundColor(color: Int) {
        headerContainer.setBackgroundColor(color)
    }

    override fun setPageCount(count: Int, color: Int) {
        // Old lines are cleared first, so a repeat call replaces the indicator instead of adding
        // to it. A count of zero leaves the indicator empty but visible.
        pageCountIndicator.removeAllViews()
        pageCountLines.clear()
        pageCountIndicator.visibility = View.VISIBLE
        for (i in 0 until count) {
            // With no activity attached, no line is inflated, so pageCountLines can end up shorter
            // than count.
            activity?.let { activity ->
                val line: View = activity.layoutInflater.inflate(R.layout.draratix_page_count_indicator, pageCountIndicator)
                    .findViewById(R.id.page_count_line)
                line.setBackgroundColor(color)
                // Giving the line a new id also means the next pass's findViewById no longer
                // matches it and reaches the newly inflated line. For example, with count 3 the
                // lines end with ids 0, 1 and 2.
                line.id = i
                pageCountLines.add(line)
            }
        }
    }

    override fun setPageCountState(index: Int, color: Int) {
        // An index at or beyond the number of built lines is ignored. The index must not be
        // negative.
        if (index < pageCountLines.size) {
            pageCountLines[index].setBackgroundColor(color)
        }
    }

    override fun hidePageCount() {
        // INVISIBLE keeps the indicator's space in the layout, unlike the GONE used for the
        // buttons, the countdown and the spinner.
        pageCountIndicator.visibility = View.INVISIBLE
    }

    override fun showNextButton(text: String, color: Int, chevronColor: Int, minHeight: Int, minWidth: Int) {
        nextButton.visibility = View.VISIBLE
        nextButtonText.text = DeviceOrientation.formatText(text)
        // mutate() gives this background its own drawable state, so the tint does not carry over
        // to other views that share the resource. SRC_IN paints the colour only where the drawable
        // is opaque.
        nextButton.background.mutate().colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        nextButton.minimumHeight = DisplayUtils.dpToPx(minHeight, context)
        nextButton.minimumWidth = DisplayUtils.dpToPx(minWidth, context)
        nextButtonChevron.setColorFilter(chevronColor, PorterDuff.Mode.SRC_IN)
    }

    override fun hideNextButton() {
        // GONE takes the button out of the layout, so the views around it can take its space.
        nextButton.visibility = View.GONE
    }

    override fun setCountDown(countDown: String) {
        countDownText.visibility = View.VISIBLE
        countDownText.text = DeviceOrientation.formatText(countDown)
    }

    override fun hideCountDown() {
        countDownText.visibility = View.GONE
    }

    override fun showFinishButton(text: String, color: Int, chevronColor: Int, minHeight: Int, minWidth: Int) {
        finishButton.visibility = View.VISIBLE
        finishButtonText.text = DeviceOrientation.formatText(text)
        finishButton.background.mutate().colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        finishButton.minimumWidth = DisplayUtils.dpToPx(minWidth, context)
        finishButton.minimumHeight = DisplayUtils.dpToPx(minHeight, context)
        finishButtonChevron.setColorFilter(chevronColor, PorterDuff.Mode.SRC_IN)
    }

    override fun hideFinishButton() {
        finishButton.visibility = View.GONE
    }

    override fun showCloseButton(color: Int) {
        // With no activity attached, nothing happens, and the button keeps whatever image and
        // visibility it had before.
        activity?.let { activity ->
            val closeButtonDrawable = ResourcesCompat.getDrawable(activity.resources, R.drawable.draratix_close_button, null)
            // A fresh drawable is loaded and mutated on every call, so the tint applies only to
            // this button. If the lookup returns null, the image is cleared.
            closeButtonDrawable?.mutate()?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
            closeButton.setImageDrawable(closeButtonDrawable)
            closeButton.visibility = View.VISIBLE
        }
    }

    override fun hideCloseButton() {
        closeButton.visibility = View.GONE
    }

    override fun showProgressSpinner(color: Int) {
        spinner.indeterminateDrawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        spinner.visibility = View.VISIBLE
    }

    /**
     * This overload keeps whatever tint the spinner last received.
     */
    override fun showProgressSpinner() {
        spinner.visibility = View.VISIBLE
    }

    override fun hideProgressSpinner() {
        spinner.visibility = View.GONE
    }

    /**
     * Allow the close button to be clickable
     */
    fun enableCloseButton() {
        // Only clickability changes here. Visibility is controlled separately by showCloseButton
        // and hideCloseButton.
        closeButton.isEnabled = true
    }

    /**
     * Prevent the close button from being clickable
     */
    fun disableCloseButton() {
        closeButton.isEnabled = false
    }
}
