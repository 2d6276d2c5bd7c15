/*
 * Tears the browser down after an error: logs the message, finishes the activity, destroys the
 * view model, then clears the presenter's references.
 */
package com.draratix.android.sdk.overlay

import com.draratix.android.sdk.utility.DraraTixLog

internal class DisplayErrorAction(
    private val presenter: DraraTixBrowserPresenter,
    private val errorMessage: String
) {

    suspend operator fun invoke() {
        DraraTixLog.d("DraraTixBrowserPresenter", "Dislay error occured while displaying the browser: $errorMessage")
        (presenter.activity as DraraTixBrowserActivity?)?.finish()
        presenter.viewModel.destroy()
        // Cleared only after finish above, which still reads this reference.
        presenter.activity = null
        presenter.bannerAd = null
        presenter.context = null
    }
}
