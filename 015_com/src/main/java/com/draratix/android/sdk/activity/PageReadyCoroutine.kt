/*
 * Logs the page-ready signal and attaches the controller's power save mode to its web view.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DraraTixLog

/**
 * A coroutine for handling page ready
 */
class PageReadyCoroutine(
    private val controller: DraraTixBaseViewController
) {
    fun run() {
        DraraTixLog.d("pageReady received")
        controller.powerSaveMode.attach(controller.webView)
    }
}
