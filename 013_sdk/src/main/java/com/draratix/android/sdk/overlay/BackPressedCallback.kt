/*
 * Passes back presses from the activity to its presenter's view model.
 */
package com.draratix.android.sdk.overlay

import androidx.activity.OnBackPressedCallback

internal class BackPressedCallback(
    private val activity: DraraTixBrowserActivity,
) : (OnBackPressedCallback) -> Unit {
    override fun invoke(callback: OnBackPressedCallback) {
        val presenter = activity.presenter
        if (presenter != null && !presenter.busy) {
            // Set before notifying so that later presses are ignored until something clears the
            // busy flag.
            presenter.busy = true
            presenter.viewModel.notifyBackPressed()
        }
    }
}
