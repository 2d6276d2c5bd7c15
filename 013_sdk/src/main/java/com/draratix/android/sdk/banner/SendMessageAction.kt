/*
 * Opens the overlay's browser for the given view model identifier, and does nothing while the
 * presenter has no overlay.
 */
package com.draratix.android.sdk.banner

internal class SendMessageAction(
    private val presenter: BannerPresenter,
    private val viewModelIdentifier: String,
) {
    fun execute() {
        presenter.overlay?.run {
            browserLauncher.showDraraTixBrowser(viewModelIdentifier)
        }
    }
}
