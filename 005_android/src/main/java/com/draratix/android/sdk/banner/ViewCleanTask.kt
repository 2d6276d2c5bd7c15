/*
 * Completes the view's pending result with true, then clears it so it cannot fire again.
 */
package com.draratix.android.sdk.banner

internal class ViewCleanTask(private val controller: BannerPresenter) {

    suspend fun run() {
        with(controller) {
            viewHolder?.let {
                it.view.result?.invoke(true)
                it.view.result = null
            }
        }
    }
}
