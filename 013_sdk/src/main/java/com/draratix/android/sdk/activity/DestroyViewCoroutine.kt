/*
 * Tears down the controller's view: destroys the full-screen connector, waits one second, detaches
 * and destroys the web view, then cancels the job's child coroutines.
 */
package com.draratix.android.sdk.activity

import android.view.ViewGroup
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay

internal class DestroyViewCoroutine(
    private val controller: DraraTixBaseViewController,
) {
    suspend fun run() {
        controller.fullScreenConnector.destroy()
        delay(1_000)
        if (controller.webView.parent != null) {
            (controller.layout as ViewGroup).removeView(controller.webView)
        }
        controller.webView.destroy()
        controller.job.cancelChildren()
    }
}
