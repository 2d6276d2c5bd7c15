/*
 * Handles a reload request just by closing the presenter.
 */
package com.draratix.android.sdk.overlay

internal class ReloadBrowserAction(
    private val viewModel: DraraTixBrowserPresenter
) {

    suspend operator fun invoke() {
        viewModel.close()
    }
}
