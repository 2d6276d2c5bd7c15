/*
 * Forwards a click to the view's listener if a view holder and listener exist.
 */
package com.draratix.android.sdk.banner

internal class ViewFinishTask(private val controller: BannerPresenter) {

    suspend fun run() {
        with(controller) {
            viewHolder?.let {
                it.view.listener?.onAdClicked(it.view)
            }
        }
    }
}
