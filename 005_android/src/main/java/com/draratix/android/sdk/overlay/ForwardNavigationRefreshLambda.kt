/*
 * Enables or disables the footer's forward button to match canGoForward, and resets the
 * presenter's closed flag so the next back press reaches the view model again.
 */
package com.draratix.android.sdk.overlay

import com.draratix.android.sdk.utility.DraraTixLog

internal suspend fun forwardNavigationRefreshLambda(
    canGoForward: Boolean,
    presenter: DraraTixBrowserPresenter,
) {
    DraraTixLog.d("DraraTixBrowserPresenter", "Updating forward navigation to ($canGoForward)")

    presenter.closed = false
    presenter.activity?.let { activity ->
        (activity as DraraTixBrowserActivity).layoutBinding!!.footer.forward.isEnabled = canGoForward
    }
}
