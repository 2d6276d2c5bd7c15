/*
 * Mirrors canGoBack onto the footer's back button and clears the presenter's closed flag, so a
 * later system back press reaches the view model again.
 */
package com.draratix.android.sdk.overlay

import com.draratix.android.sdk.utility.DraraTixLog

internal suspend fun updateBackButtonLambda(
    canGoBack: Boolean,
    presenter: DraraTixBrowserPresenter,
) {
    DraraTixLog.d("DraraTixBrowserPresenter", "Updating back navigation to ($canGoBack)")

    presenter.closed = false
    presenter.activity?.let { activity ->
        (activity as DraraTixBrowserActivity).layoutBinding!!.footer.back.isEnabled = canGoBack
    }
}
