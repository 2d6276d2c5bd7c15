/*
 * Hosts the footer layout, relays taps on the back and forward buttons, on links in the text and
 * on the two icon buttons to the presenter, and applies the presenter's changes to visibility,
 * color, text, height and icons. View references are cached in onViewCreated and cleared in
 * onDestroyView, so any setter called outside that window does nothing through its null-safe
 * calls. The presenter is lateinit and must be attached through setPresenter before the first
 * click arrives. Whenever icons or navigation change, a flag is raised so that the next layout
 * pass moves those children to the bottom of the footer by giving them top margins.
 */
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
import com.draratix.android.sdk.utility.DeviceOrientation
import com.draratix.android.sdk.utility.DisplayUtils
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.LinkClickListener
import com.draratix.android.sdk.utility.LinkClickMovementMethod

/**
 * Fragment that displays and manages the footer view.
 */
@Keep
internal class FooterFragment : Fragment(), FooterContract.View, LinkClickListener,
        View.OnLayoutChangeListener {
    /**
     * Presenter which the View interacts with.
     */
    override lateinit var presenter: FooterContract.Presenter

    /**
     * Raised whenever icon or navigation visibility changes, so the next layout callback
     * recomputes margins even if the footer height stayed the same; onLayoutChange clears it.
     */
    private var adjustMargins = false
    /**
     * Footer height in pixels from the last margin pass; every margin is derived from it.
     */
    private var footerHeight = 0
    private var footer: View? = null
    private var navigationView: View? = null
    private var backButton: ImageButton? = null
    private var forwardButton: ImageButton? = null
    private var textView: TextView? = null
    private var imageButton1: ImageButton? = null
    private var imageButton2: ImageButton? = null

    override fun setPresenter(presenter: Any) {
        // An argument that is not a FooterContract.Presenter throws ClassCastException here.
        this.presenter = presenter as FooterContract.Presenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        return inflater.inflate(R.layout.draratix_footer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navigationView = view.findViewById(R.id.draratix_navigation_view)

        backButton = view.findViewById(R.id.draratix_navigate_back)
        // Both arrows start disabled until the presenter calls enableBackNavigation or
        // enableForwardNavigation.
        backButton?.isEnabled = false
        backButton?.setOnClickListener { presenter.didTapBack() }

        forwardButton = view.findViewById(R.id.draratix_navigate_forward)
        forwardButton?.isEnabled = false
        forwardButton?.setOnClickListener { presenter.didTapForward() }

        textView = view.findViewById(R.id.draratix_footer_text)
        // Routes link taps in the footer text to onLinkedClicked.
        textView?.movementMethod = LinkClickMovementMethod(this)

        imageButton1 = view.findViewById(R.id.draratix_image_icon_1)
        imageButton2 = view.findViewById(R.id.draratix_image_icon_2)

        // The listener sits on the root view, which is why onLayoutChange compares v with footer.
        view.addOnLayoutChangeListener(this)
        footer = view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the references makes later presenter calls no-ops and releases the destroyed
        // view hierarchy.
        navigationView = null
        backButton = null
        forwardButton = null
        textView = null
        imageButton1 = null
        imageButton2 = null
        footer = null
    }

    override fun setMinimumHeight(minHeight: Int) {
        // minHeight is given in dp and converted to pixels with the current context.
        footer?.minimumHeight = DisplayUtils.dpToPx(minHeight, context)
    }

    override fun enableBackNavigation(enable: Boolean) {
        backButton?.isEnabled = enable
    }

    override fun enableForwardNavigation(enable: Boolean) {
        forwardButton?.isEnabled = enable
    }

    override fun enableNavigation(enable: Boolean) {
        navigationView?.visibility = if (enable) View.VISIBLE else View.GONE
        // GONE removes navigation from layout, so bottom alignment has to be redone on the next
        // pass.
        adjustMargins = true
    }

    override fun setIcon1(image: Bitmap, width: Int, height: Int) {
        imageButton1?.let { setIconButton(it, image, width, height, 0) }
    }

    override fun setIcon2(image: Bitmap, width: Int, height: Int) {
        imageButton2?.let { setIconButton(it, image, width, height, 1) }
    }

    private fun setIconButton(button: ImageButton, image: Bitmap, width: Int, height: Int, index: Int) {
        val scaledImage = scaledImage(image, width, height)
        button.setImageBitmap(scaledImage)
        // The click reports index 0 for the first icon and 1 for the second.
        button.setOnClickListener { presenter.didTapIcon(index) }
        button.visibility = View.VISIBLE
        adjustMargins = true
    }

    /**
     * Creates a bitmap from the provided [image] resource scaled to the correct pixel density for display.
     */
    private fun scaledImage(image: Bitmap, width: Int, height: Int): Bitmap? {
        val pixelWidth = DisplayUtils.dpToPx(width, context)
        val pixelHeight = DisplayUtils.dpToPx(height, context)
        return try {
            // createScaledBitmap rejects a width or height of zero or less with
            // IllegalArgumentException, which is caught below.
            Bitmap.createScaledBitmap(image, pixelWidth, pixelHeight, false)
        } catch (e: IllegalArgumentException) {
            DraraTixLog.e("IllegalArgumentException thrown for scaling bitmap.", e)
            return null
        }
    }

    override fun onLinkedClicked(url: String) {
        presenter.didTapURL(url)
    }

    override fun setVisible(visible: Boolean) {
        footer?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setBackgroundColor(color: Int) {
        footer?.setBackgroundColor(color)
    }

    override fun setText(text: String) {
        textView?.text = DeviceOrientation.formatText(text)
        textView?.visibility = View.VISIBLE
    }

    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Only layout changes of the footer root itself trigger realignment.
        if (v == footer) {

            // Despite its name, this holds the footer's current measured height after the layout
            // pass.
            val oldHeight = footer?.measuredHeight
            // Realigns when the height differs from the last pass or a change was flagged; a null
            // height means the view is gone and resets footerHeight to 0.
            if (oldHeight == null || footerHeight != oldHeight || adjustMargins) {
                footerHeight = oldHeight ?: 0
                adjustMargins = false
                imageButton1?.let { adjustImageButtonMargins(it) }
                imageButton2?.let { adjustImageButtonMargins(it) }
                adjustNavigationMargins()
            }
        }
    }

    /**
     * Adjusts the Y margins for the image buttons to ensure they are bottom aligned in the footer.
     */
    private fun adjustImageButtonMargins(imageButton: ImageButton) {
        if (imageButton.visibility != View.GONE) {
            val buttonHeight = imageButton.measuredHeight
            (imageButton.layoutParams as RelativeLayout.LayoutParams).apply {
                // A top margin equal to the leftover height puts the button at the bottom: a 120
                // px footer with a 48 px button gives a margin of 72.
                topMargin = footerHeight - buttonHeight
                imageButton.layoutParams = this
            }
        }
    }

    /**
     * Adjusts the margins for the navigation buttons to ensure they are bottom aligned in the footer.
     */
    private fun adjustNavigationMargins() {
        // Hidden navigation is skipped and keeps whatever margin it had.
        if (navigationView != null && navigationView?.visibility == View.GONE) {
            return
        }
        val navigationHeight = navigationView?.measuredHeight ?: 0
        (navigationView?.layoutParams as RelativeLayout.LayoutParams).apply {
            // Same bottom alignment as the icons: 40 px of navigation in a 120 px footer gets a
            // margin of 80.
            topMargin = footerHeight - navigationHeight
            navigationView?.layoutParams = this
        }
    }

    override fun isContextInvalid(): Boolean {
        val activity = activity
        // True when the fragment is detached from its activity or that activity is finishing; the
        // presenter checks it before applying a late icon result.
        if (activity == null || activity.isFinishing) {
            return true
        }
        return false
    }
}
