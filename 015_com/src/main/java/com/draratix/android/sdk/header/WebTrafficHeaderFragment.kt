/*
 * Implements an Android header bar as a Fragment that acts as the HeaderView for a
 * HeaderPresenter. The presenter drives it by pushing title, colors, page progress, countdown text
 * and button states through the setter methods, and clicks on the finish, close and next buttons
 * are routed back to the presenter. onCreateView inflates the layout and binds every lateinit view
 * field, so each setter and the enable or disable calls only work after the view exists. Incoming
 * text is parsed as HTML, with CSS color support from API 24 on.
 */
package com.draratix.android.sdk.header

import android.annotation.TargetApi
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import com.draratix.android.R
import com.draratix.android.sdk.utility.DisplayUtils

/**
 * Header fragment with title, page count, countdown and navigation buttons.
 */
@Keep
class WebTrafficHeaderFragment : Fragment(), HeaderView {
    /**
     * Must be assigned before the first button click, because each click listener reads it when
     * the click happens.
     */
    override lateinit var presenter: HeaderPresenter
    lateinit var header: View
    lateinit var titleTextView: TextView
    lateinit var closeButton: ImageView
    lateinit var headerContainer: LinearLayout
    /**
     * Holds the indicator line for each page, where list index i is page i. setPageCountState
     * reads it, and each setPageCount call appends to it without clearing.
     */
    private val pageCountLines = ArrayList<View>()
    lateinit var nextButtonText: TextView
    lateinit var nextButtonChevron: ImageView
    lateinit var nextButton: RelativeLayout
    lateinit var finishButtonText: TextView
    lateinit var finishButtonChevron: ImageView
    lateinit var finishButton: RelativeLayout
    lateinit var countDownText: TextView
    lateinit var spinner: ProgressBar
    lateinit var pageCountIndicator: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false, so the fragment system adds the returned header to the container
        // later.
        header = inflater.inflate(R.layout.draratix_header, container, false)

        headerContainer = header.findViewById(R.id.draratix_header)
        titleTextView = header.findViewById(R.id.draratix_title)
        closeButton = header.findViewById(R.id.draratix_close_button)
        nextButton = header.findViewById(R.id.draratix_next_container)
        nextButtonText = header.findViewById(R.id.draratix_next)
        nextButtonChevron = header.findViewById(R.id.draratix_next_chevron)
        finishButtonText = header.findViewById(R.id.draratix_finish)
        finishButtonChevron = header.findViewById(R.id.draratix_finish_chevron)
        finishButton = header.findViewById(R.id.draratix_finish_container)
        countDownText = header.findViewById(R.id.draratix_countdown)

        // The lambdas look up presenter at click time, so the presenter may be set after
        // onCreateView as long as it is set before any click.
        finishButton.setOnClickListener {
            presenter.onFinishClicked()
        }
        closeButton.setOnClickListener {
            presenter.onCloseClicked()
        }
        nextButton.setOnClickListener {
            presenter.onNextClicked()
        }

        spinner = header.findViewById(R.id.draratix_progress_spinner)
        pageCountIndicator = header.findViewById(R.id.draratix_page_count)
        return header
    }

    override fun setTitleText(text: String) {
        val title: Spanned
        // The CSS-colors flag and the two-argument overload exist only from API 24 (N), so older
        // devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            title = Html.fromHtml(text, Html.FROM_HTML_OPTION_USE_CSS_COLORS)
        } else {
            title = Html.fromHtml(text)
        }
        titleTextView.text = title
    }

    override fun setMinHeight(minHeight: Int) {
        // Callers give the height in dp, and DisplayUtils converts it to pixels for this
        // fragment's context.
        headerContainer.minimumHeight = DisplayUtils.dpToPx(minHeight, context)
    }

    override fun setBackgroundColor(color: Int) {
        headerContainer.setBackgroundColor(color)
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun setPageCount(count: Int, color: Int) {
        pageCountIndicator.visibility = View.VISIBLE
        // For example, a count of 3 inflates three indicator layouts into pageCountIndicator and
        // gives their lines ids 0, 1 and 2. A count of 0 adds nothing, but the indicator is still
        // made visible.
        for (pageIndex in 0 until count) {
            // When the fragment has no activity, that page is skipped, so the list ends up shorter
            // than count.
            activity?.let { activity ->
                val view = activity.layoutInflater
                    .inflate(R.layout.draratix_page_count_indicator, pageCountIndicator)
                // inflate with a root attaches the new layout and returns the root, so this lookup
                // searches the whole indicator. It finds the new line only because earlier lines
                // have already been given new ids.
                val pageCountLine: View = view.findViewById(R.id.page_count_line)
                pageCountLine.setBackgroundColor(color)
                // Replacing the layout id keeps the next iteration's lookup from matching this
                // line again.
                pageCountLine.id = pageIndex
                pageCountLines.add(pageCountLine)
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun setPageCountState(index: Int, color: Int) {
        // index must be below the number of lines created by setPageCount, or the list access
        // throws.
        pageCountLines[index].setBackgroundColor(color)
    }

    override fun hidePageCount() {
        // INVISIBLE keeps the indicator's space in the layout, while the buttons below use GONE
        // and give up theirs.
        pageCountIndicator.visibility = View.INVISIBLE
    }

    override fun showNextButton(text: String, color: Int, chevronColor: Int, minHeight: Int, minWidth: Int) {
        nextButton.visibility = View.VISIBLE
        val next: Spanned
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            next = Html.fromHtml(text, Html.FROM_HTML_OPTION_USE_CSS_COLORS)
        } else {
            next = Html.fromHtml(text)
        }
        nextButtonText.text = next
        // mutate() gives this background its own drawable state, so tinting it does not recolor
        // other views that use the same resource. SRC_IN keeps the drawable's shape and replaces
        // its color.
        nextButton.background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)
        // Sizes are given in dp and converted to pixels before they become minimums.
        nextButton.minimumHeight = DisplayUtils.dpToPx(minHeight, context)
        nextButton.minimumWidth = DisplayUtils.dpToPx(minWidth, context)
        nextButtonChevron.setColorFilter(chevronColor, PorterDuff.Mode.SRC_IN)
    }

    override fun hideNextButton() {
        nextButton.visibility = View.GONE
    }

    override fun setCountDown(countDown: String) {
        countDownText.visibility = View.VISIBLE
        val countDownSpanned: Spanned
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            countDownSpanned = Html.fromHtml(countDown, Html.FROM_HTML_OPTION_USE_CSS_COLORS)
        } else {
            countDownSpanned = Html.fromHtml(countDown)
        }
        countDownText.text = countDownSpanned
    }

    override fun hideCountDown() {
        countDownText.visibility = View.GONE
    }

    override fun showFinishButton(text: String, color: Int, chevronColor: Int, minHeight: Int, minWidth: Int) {
        finishButton.visibility = View.VISIBLE
        val finish: Spanned
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            finish = Html.fromHtml(text, Html.FROM_HTML_OPTION_USE_CSS_COLORS)
        } else {
            finish = Html.fromHtml(text)
        }
        finishButtonText.text = finish
        // Uses the same mutate-then-tint step as the next button, for the same reason.
        finishButton.background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)
        finishButton.minimumWidth = DisplayUtils.dpToPx(minWidth, context)
        finishButton.minimumHeight = DisplayUtils.dpToPx(minHeight, context)
        finishButtonChevron.setColorFilter(chevronColor, PorterDuff.Mode.SRC_IN)
    }

    override fun hideFinishButton() {
        finishButton.visibility = View.GONE
    }

    override fun showCloseButton(color: Int) {
        // The drawable is loaded through the activity's resources, so nothing changes while the
        // fragment is detached.
        activity?.apply {
            val closeButtonDrawable: Drawable
            // The overload that takes a theme exists from API 21, and null means no theme is
            // applied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                closeButtonDrawable = resources.getDrawable(R.drawable.draratix_close_button, null)
            } else {
                closeButtonDrawable = resources.getDrawable(R.drawable.draratix_close_button)
            }
            // Tinting a mutated copy leaves the shared close-button drawable untouched.
            closeButtonDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)
            closeButton.setImageDrawable(closeButtonDrawable)
            closeButton.visibility = View.VISIBLE
        }
    }

    override fun hideCloseButton() {
        closeButton.visibility = View.GONE
    }

    override fun showProgressSpinner(color: Int) {
        spinner.indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        spinner.visibility = View.VISIBLE
    }

    /**
     * Leaves the spinner's drawable as it is, so any tint applied earlier by the colored overload
     * remains.
     */
    override fun showProgressSpinner() {
        spinner.visibility = View.VISIBLE
    }

    override fun hideProgressSpinner() {
        spinner.visibility = View.GONE
    }

    /**
     * The enabled state is separate from visibility, so a visible but disabled close button does
     * not deliver clicks to the presenter.
     */
    fun enableCloseButton() {
        closeButton.isEnabled = true
    }

    fun disableCloseButton() {
        closeButton.isEnabled = false
    }
}
