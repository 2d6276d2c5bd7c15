/*
 * Hands a captured file path to the pending file chooser callback. A blank path delivers null, and
 * any other path delivers one parsed Uri. The callback is then cleared so that it is answered only
 * once.
 */
package com.draratix.android.sdk.webview

import android.net.Uri

import com.draratix.android.sdk.utility.DraraTixLog

internal class FileChooserResultDelivery(
    val path: String,
    val client: NativeObject
) {
    fun run() {
        val callback = client.fileChooserCallback
        if (path.isBlank()) {
            DraraTixLog.d("DraraTixWebViewPresenter", "Image capture returned with empty path.")
            callback?.onReceiveValue(null)
        } else {
            val uri = Uri.parse(path)
            callback?.onReceiveValue(arrayOf(uri))
        }
        client.fileChooserCallback = null
    }
}
