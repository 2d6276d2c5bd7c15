package com.draratix.android.sdk.footer

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import com.draratix.android.R
import com.draratix.android.sdk.utility.DisplayUtils
import com.draratix.android.sdk.utility.HtmlUtils
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.LinkClickListener
import com.draratix.android.sdk.utility.LinkClickMovementMethod

/**
 * Fragment that displays the footer.
 */
@Keep
internal class FooterFragment : Fragment(),
    FooterContract.View,
    LinkClickListener,
    View.OnLayoutChangeListener {

    override lateinit var presenter: FooterContract.Presenter
    private var footer: View? = null
    private var navigationView: View? = null
    private var backButton: ImageButton? = null
    private var forwardButton: ImageButton? = null
    private var textView: TextView? = null
    private var imageButton2: ImageButton? = null
    private var imageButton1: ImageButton? = null
    /**
     * Last measured footer height in pixels; margins are recomputed only when it changes or
     * adjustMargins is set.
     */
    private var footerHeight = 0
    /**
     * Set whenever an icon or the navigation changes visibility, forcing the next layout pass to
     * realign them to the bottom.
     */
    private var adjustMargins = false

    /**
     * [onCreateView] Creates a view for the footer.
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return the view
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.draratix_footer, container, false)

    /**
     * [onViewCreated] Sets up the view once it's been created.
     *
     * @param view
     * @param savedInstanceState
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navigationView = view.findViewById(R.id.draratix_navigation_view)

        backButton = view.findViewById(R.id.draratix_navigate_back)
        backButton?.apply {
            // Navigation buttons start disabled until the presenter enables them.
            isEnabled = false

            setOnClickListener {
                presenter.didTapBack()
            }
        }

        forwardButton = view.findViewById(R.id.draratix_navigate_forward)
        forwardButton?.apply {
            isEnabled = false

            setOnClickListener {
                presenter.didTapForward()
            }
        }

        textView = view.findViewById(R.id.draratix_footer_text)
        textView?.movementMethod = LinkClickMovementMethod(this)

        imageButton1 = view.findViewById(R.id.draratix_image_icon_1)
        imageButton2 = view.findViewById(R.id.draratix_image_icon_2)

        // Margins depend on the measured footer height, which is only known after layout, so they
        // are adjusted from onLayoutChange.
        view.addOnLayoutChangeListener(this)
        footer = view
    }

    /**
     * [onDestroyView] Destroys the view
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Views are released here because the fragment can outlive its view; every later call goes
        // through null-safe access.
        navigationView = null
        backButton = null
        forwardButton = null
        textView = null
        imageButton2 = null
        imageButton1 = null
        footer = null
    }

    override fun setMinimumHeight(height: Int) {
        // The height arrives in dp and is converted to pixels for the view.
        footer?.minimumHeight = DisplayUtils.dpToPx(height, context)
    }


    /**
     * disable / enable back navigation
     */
    override fun enableBackNavigation(enable: Boolean) {
        backButton?.isEnabled = enable
    }

    /**
     * disable / enable forward navigation
     */
    override fun enableForwardNavigation(enable: Boolean) {
        forwardButton?.isEnabled = enable
    }

    /**
     * show / hide navigation
     */
    override fun enableNavigation(enable: Boolean) {
        navigationView?.visibility = if (enable) View.VISIBLE else View.GONE
        adjustMargins = true
    }

    /**
     * Set first icon
     * @param image the image to display
     * @param width the width in dp
     * @param height the height in dp
     */
    override fun setIcon1(image: Bitmap, width: Int, height: Int) {
        imageButton1?.setIconButton(image, width, height, 0)
    }

    /**
     * Set second icon
     * @param image the image to display
     * @param width the width in dp
     * @param height the height in dp
     */
    override fun setIcon2(image: Bitmap, width: Int, height: Int) {
        imageButton2?.setIconButton(image, width, height, 1)
    }

    private fun ImageButton.setIconButton(image: Bitmap, width: Int, height: Int, position: Int) {
        setImageBitmap(scaledImage(image, width, height))
        // The position is zero-based: 0 for the first icon, 1 for the second.
        setOnClickListener { presenter.didTapIcon(position) }
        visibility = View.VISIBLE
        adjustMargins = true
    }

    /**
     * Scale image
     * @param image the image to display
     * @param width the width in dp
     * @param height the height in dp
     */
    private fun scaledImage(image: Bitmap, width: Int, height: Int): Bitmap? {
        // convert dp values to pixels
        val dpHeight = DisplayUtils.dpToPx(height, context)
        val dpWidth = DisplayUtils.dpToPx(width, context)
        return try {
            Bitmap.createScaledBitmap(image, dpWidth, dpHeight, false)
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("IllegalArgumentException thrown for scaling bitmap.", e)
            // A null result clears the image instead of failing, e.g. when a width or height of 0
            // dp gives a zero-sized bitmap.
            null
        }
    }

    /**
     * Adjust the margins for the icons so they're at the bottom
     */
    private fun ImageButton.adjustImageButtonMargins() {
        if (visibility == View.GONE) {
            return
        }

        val imageHeight = measuredHeight
        (layoutParams as RelativeLayout.LayoutParams).apply {
            // Pushes the icon down so its bottom lines up with the footer's bottom; e.g. footer
            // 150 px and icon 45 px gives a top margin of 105 px.
            topMargin = footerHeight - imageHeight
        }.also { layoutParams = it }
    }

    /**
     * adjust the margins for the navigation arrows so they are at the bottom of the footer
     */
    private fun adjustNavigationMargins() {
        if (navigationView?.visibility == View.GONE) {
            return
        }

        val navigationHeight = navigationView?.measuredHeight ?: 0
        (navigationView?.layoutParams as RelativeLayout.LayoutParams).apply {
            topMargin = footerHeight - navigationHeight
        }.also { navigationView?.layoutParams = it }
    }

    /**
     * Set footer text
     */
    override fun setText(text: String) {
        textView?.text = HtmlUtils.fromHtml(text)
        textView?.visibility = View.VISIBLE
    }

    override fun onLinkedClicked(url: String) {
        presenter.didTapURL(url)
    }

    /**
     * Show or hide footer
     */
    override fun setVisible(visible: Boolean) {
        footer?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Set footer background color
     */
    override fun setBackgroundColor(color: Int) {
        footer?.setBackgroundColor(color)
    }

    /**
     * Detect footer size change and adjust margins
     */
    override fun onLayoutChange(
        view: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        if (view != footer) {
            return
        }

        val measuredHeight = footer?.measuredHeight

        // Skips work when the height is unchanged and no visibility change is pending, which
        // avoids setting layout params on every layout pass.
        if (measuredHeight != null && footerHeight == measuredHeight && !adjustMargins) {
            return
        }

        // Margins are set before the footer is re-laid out, which can trigger this listener again;
        // clearing the flag lets that second pass exit early.
        footerHeight = measuredHeight ?: 0
        adjustMargins = false
        imageButton1?.adjustImageButtonMargins()
        imageButton2?.adjustImageButtonMargins()
        adjustNavigationMargins()
    }

    override fun isContextInvalid(): Boolean = activity?.isFinishing != false
}
