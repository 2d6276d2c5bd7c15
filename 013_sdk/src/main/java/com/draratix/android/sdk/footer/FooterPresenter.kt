/*
 * Connects the footer fragment to a URL presenter and a navigation presenter. Taps from the view
 * are passed on to those presenters, and navigation state changes are pushed back to the view. On
 * construction it registers itself with the view and sets visibility, minimum height, title,
 * background and up to two icons from the footer properties. Each icon is fetched from the image
 * cache on the IO dispatcher inside a coroutine that resumes on the main dispatcher. The result is
 * applied only while the view's context is still valid.
 */
package com.draratix.android.sdk.footer

import android.graphics.Bitmap
import com.draratix.android.sdk.utility.ImageMemoryCache
import com.draratix.android.sdk.utility.DisplayUtils
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.ResultValue
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Implementation of the [Presenter] helps FooterFragment to decide
 * what to load on UI and plays role of url presenter.
 */
internal class FooterPresenter(
    private val urlPresenter: FooterContract.URLPresenter,
    private val navigationPresenter: FooterContract.NavigationPresenter,
    footerUIModel: FooterProperties,
    internal val footerView: FooterFragment,
    navigationEnabled: Boolean,
    internal val imageCacheManager: ImageMemoryCache
): FooterContract.Presenter, CoroutineScope {

    /**
     * Parent job of every coroutine launched from this scope, which here means the icon loads
     * started in init.
     */
    private val job: CompletableJob = Job()

    /**
     * Pairs the job with the main dispatcher, so launched coroutines resume on the UI thread,
     * where all the footer view calls run.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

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

    /**
     * Enabling either direction also shows the footer. Disabling only passes the flag on and
     * leaves visibility as it is.
     */
    override fun enableForwardNavigation(enabled: Boolean) {
        if (enabled) {
            footerView.setVisible(true)
        }
        footerView.enableForwardNavigation(enabled)
    }

    override fun enableBackwardNavigation(enabled: Boolean) {
        if (enabled) {
            footerView.setVisible(true)
        }
        footerView.enableBackNavigation(enabled)
    }

    override fun setVisible(visible: Boolean) {
        footerView.setVisible(visible)
    }

    init {
        // Registered first, so taps coming from the view reach the forwarding methods above.
        footerView.presenter = this

        // The footer is visible if there is a non-hidden, non-blank title or a first icon. For
        // example, a title of "  " with no icon hides it, and icon2 alone does not count.
        if ((!footerUIModel.titleHidden && !footerUIModel.title?.trim().isNullOrEmpty()) || footerUIModel.icon != null) {
            footerView.setVisible(true)
        } else {
            footerView.setVisible(false)
        }
        footerView.setMinimumHeight(footerUIModel.minimumHeight)
        footerView.enableNavigation(navigationEnabled)

        // Whitespace-only titles are skipped, but the untrimmed title is the text that is set.
        footerUIModel.title?.let { footerTitle ->
            if (footerTitle.trim().isNotEmpty()) {
                footerView.setText(footerTitle)
            }
        }
        footerUIModel.backgroundColor?.let { backgroundColor ->
            footerView.setBackgroundColor(DisplayUtils.parseHexColor(backgroundColor))
        }
        // An icon with a zero or negative height or width is never requested.
        footerUIModel.icon?.let { footerFileInfo ->
            if (footerFileInfo.height > 0 && footerFileInfo.width > 0) {
                launch {
                    val imageLoadTask = withContext(Dispatchers.IO) {
                        imageCacheManager.loadImage(footerFileInfo.portraitUrl)
                    }
                    // The view may be gone after the IO wait, so the result is dropped rather than
                    // applied to an invalid context.
                    if (footerView.isContextInvalid()) {
                        return@launch
                    }
                    // Any result that is not a ResultValue counts as a failure and is only logged.
                    // A success value is cast to Bitmap.
                    if (imageLoadTask is ResultValue) {
                        val imageBitmap = imageLoadTask.value as Bitmap
                        footerView.setIcon1(imageBitmap, footerFileInfo.height, footerFileInfo.width)
                    } else {
                        DraraTixLog.e("FooterPresenter", "Unable to load footer icon.")
                    }
                }
            }
        }
        // Same flow as the first icon, but the result goes into the second icon slot.
        footerUIModel.icon2?.let { footerIconInfo ->
            if (footerIconInfo.height > 0 && footerIconInfo.width > 0) {
                launch {
                    val imageLoadTask = withContext(Dispatchers.IO) {
                        imageCacheManager.loadImage(footerIconInfo.portraitUrl)
                    }
                    if (footerView.isContextInvalid()) {
                        return@launch
                    }
                    if (imageLoadTask is ResultValue) {
                        val imageBitmap = imageLoadTask.value as Bitmap
                        footerView.setIcon2(imageBitmap, footerIconInfo.height, footerIconInfo.width)
                    } else {
                        DraraTixLog.e("FooterPresenter", "Unable to load footer icon2.")
                    }
                }
            }
        }
    }
}
