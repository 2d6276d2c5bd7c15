/*
 * Configures the footer from an AdFooter model during construction and then relays the fragment's
 * taps to the URL and navigation presenters. The view is the fragment itself, and it is bound to
 * this presenter before anything else runs. Icons are downloaded on the IO dispatcher and applied
 * on Main inside coroutines that are children of this object's own Job. Calls made in init before
 * the fragment's view exists are dropped by the fragment's null-checked fields.
 */
package com.draratix.android.sdk.footer

import android.graphics.Bitmap

import com.draratix.android.sdk.utility.DisplayUtils
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.NetworkRequestManager
import com.draratix.android.sdk.utility.ResultSuccess

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Handles the logic to display and manage footer views.
 * @property navigationPresenter Presenter used to handle forward/backward navigation.
 * @property urlPresenter Presenter used to handle opening URLs.
 */
internal class FooterPresenter(
    private val urlPresenter: FooterContract.URLPresenter,
    private val navigationPresenter: FooterContract.NavigationPresenter,
    adFooter: AdFooter,
    fragment: FooterFragment,
    navigationEnabled: Boolean,
    private val imageLoader: NetworkRequestManager,
) : FooterContract.Presenter, CoroutineScope {

    /**
     * Parent of the icon-loading coroutines; the Main dispatcher keeps view updates on the UI
     * thread.
     */
    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Binding happens before the view is stored, so the fragment's click listeners already reach
     * this presenter.
     */
    private val view: FooterContract.View = fragment.apply {
        setPresenter(this@FooterPresenter)
    }

    init {
        // The footer shows when there is non-blank text that is not hidden, or when icon1 exists;
        // for example, hideText true with no icon1 hides it, and icon2 alone never makes it
        // visible.
        view.setVisible((adFooter.hideText || (adFooter.text?.trim()?.isNotEmpty() != true)).not() || adFooter.icon1 != null)

        view.setMinimumHeight(adFooter.minHeight)

        // setup navigation
        view.enableNavigation(navigationEnabled)

        // Whitespace-only text is skipped, so the text view stays as the layout defines it.
        if (!adFooter.text.isNullOrEmpty() && adFooter.text?.trim()?.isNotEmpty() == true) {
            view.setText(adFooter.text)
        }

        adFooter.backgroundColor?.let {
            val color = DisplayUtils.parseColor(it)
            view.setBackgroundColor(color)
        }

        adFooter.icon1?.let { icon ->
            if (icon.width > 0 && icon.height > 0) {
                launch {
                    // The fetch runs on IO and the coroutine then resumes on Main before touching
                    // the view.
                    val result = withContext(Dispatchers.IO) {
                        imageLoader.fetchImage(icon.imageKey)
                    }
                    if (result is ResultSuccess) {
                        // A successful result is assumed to carry a Bitmap; the cast throws
                        // otherwise.
                        view.setIcon1(result.data as Bitmap, icon.width, icon.height)
                    } else {
                        DraraTixLog.e("FooterPresenter", "Unable to load footer icon1.")
                    }
                }
            }
        }

        adFooter.icon2?.let { icon ->
            if (icon.width > 0 && icon.height > 0) {
                launch {
                    val result = withContext(Dispatchers.IO) {
                        imageLoader.fetchImage(icon.imageKey)
                    }
                    // A result arriving after the activity is gone or finishing is discarded.
                    if (view.isContextInvalid()) return@launch
                    if (result is ResultSuccess) {
                        view.setIcon2(result.data as Bitmap, icon.width, icon.height)
                    } else {
                        DraraTixLog.e("FooterPresenter", "Unable to load footer icon2.")
                    }
                }
            }
        }
    }

    override fun didTapBack() {
        navigationPresenter.didTapBack()
    }

    override fun didTapForward() {
        navigationPresenter.didTapForward()
    }

    override fun didTapURL(url: String) {
        urlPresenter.didTapURL(url)
    }

    override fun didTapIcon(index: Int) {
        navigationPresenter.didTapIcon(index)
    }

    override fun enableForwardNavigation(enable: Boolean) {
        // Enabling either direction forces the footer visible even if init hid it; disabling never
        // hides it.
        if (enable) {
            view.setVisible(true)
        }
        view.enableForwardNavigation(enable)
    }

    override fun enableBackwardNavigation(enable: Boolean) {
        if (enable) {
            view.setVisible(true)
        }
        view.enableBackNavigation(enable)
    }

    override fun setVisible(visible: Boolean) {
        view.setVisible(visible)
    }
}
