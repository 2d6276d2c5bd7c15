/*
 * Tells the overlay controller, if one is attached, that the browser closed.
 */
package com.draratix.android.sdk.banner

internal class ViewRefreshTask(private val controller: BannerPresenter) {

    suspend fun run() {
        controller.viewHolder?.overlayController?.draraTixBrowserClosed()
    }
}
