/*
 * Delivers a captured file path to the pending file chooser callback, or null when the path is
 * blank.
 */
package com.draratix.android.sdk.webview

import android.net.Uri
import android.webkit.ValueCallback

import com.draratix.android.sdk.utility.DraraTixLog

internal suspend fun WebViewPresenter.FileChooserResultLambda(filePath: String) {
    if (filePath.isBlank()) {
        DraraTixLog.d("DraraTixWebViewPresenter", "Image capture returned with empty path.")
        fileChooserCallback?.onReceiveValue(null)
    } else {
        fileChooserCallback?.onReceiveValue(arrayOf(Uri.parse(filePath)))
    }
    // Clearing the callback means a later call finds nothing to deliver to.
    fileChooserCallback = null
}
