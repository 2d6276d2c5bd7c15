package com.draratix.android.sdk.utility

import android.content.Context
import android.graphics.Bitmap
import android.webkit.URLUtil
import com.draratix.android.sdk.network.NetworkResponse

/**
 * Keeps the picture an ad links to on the device (the overlay's resolveUrl, which a banner's
 * storePicture runs): the picture at [url] is downloaded through the session store's network
 * controller, decoded, and saved in Downloads under the url's file name. Runs off the main thread.
 *
 * @return Unit when the picture was saved; null when the url is not a network or file url, the
 * download failed, the data is not a picture, or the file could not be written.
 */
internal suspend fun resolveLink(context: Context, adSessionStore: AdSessionStore, url: String): Unit? {
    if (!URLUtil.isValidUrl(url) && !URLUtil.isFileUrl(url)) {
        DraraTixLog.e("resolveLink", "Picture URI is invalid")
        return null
    }
    val response = adSessionStore.networkController.request(url, response = DecodeStreamBitmapLambda())
    val bitmap: Bitmap = (response as? NetworkResponse.Success)?.value ?: run {
        DraraTixLog.e("resolveLink", "Picture could not be downloaded: $url")
        return null
    }
    return bitmapDownloadSaver(URLUtil.guessFileName(url, null, "image/jpeg"), bitmap)
}
