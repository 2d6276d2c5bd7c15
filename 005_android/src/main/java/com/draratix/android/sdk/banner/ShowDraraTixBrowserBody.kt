/*
 * Opens the browser overlay for viewModelIdentifier, and does nothing when there is no view holder
 * or overlay controller.
 */
package com.draratix.android.sdk.banner

internal class ShowDraraTixBrowserBody(private val controller: BannerPresenter, private val viewModelIdentifier: String) {

    suspend fun run() {
        controller.viewHolder?.overlayController?.showDraraTixBrowser(viewModelIdentifier)
    }
}
