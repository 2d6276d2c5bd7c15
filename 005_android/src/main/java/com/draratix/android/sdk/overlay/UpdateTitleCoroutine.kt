/*
 * Logs the new title, reopens the presenter's navigation gate and writes the title into the
 * header.
 */
package com.draratix.android.sdk.overlay

import com.draratix.android.sdk.utility.DraraTixLog

class UpdateTitleCoroutine(
    private val presenter: DraraTixBrowserPresenter,
    private val title: String
) {
    suspend fun execute() {
        DraraTixLog.d("DraraTixBrowserPresenter", "Updating title to ($title)")
        // Resetting this lets the next back, forward or share request through the presenter again.
        presenter.closed = false
        (presenter.activity as DraraTixBrowserActivity?)?.layoutBinding?.header?.title?.text = title
    }
}
