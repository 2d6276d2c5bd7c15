/*
 * Downloads an image URL into the public Pictures directory through the system DownloadManager, on
 * the IO dispatcher. It checks the storage permission below API 29, validates the URL, builds a
 * timestamped file name, enqueues the request and reports the outcome as an OperationResult.
 * Permission and invalid-URL failures also show a toast through the delegated handler.
 */
package com.draratix.android.sdk.utility

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PictureSaver(
    private val failureToastHandler: FailureToastHandler = FailureToastHandlerImpl()
) : ImageSaver, FailureToastHandler by failureToastHandler {

    /**
     * Save an image to device
     * @param url URL of the image
     * @param context Android context
     * @return an OperationResult indicating if this was successful or not
     */
    override suspend fun savePicture(
        url: String,
        context: Context
    ): OperationResult<String> =
        withContext(Dispatchers.IO) {
            // Below API 29, writing to public external storage needs WRITE_EXTERNAL_STORAGE, so a
            // missing grant fails with code 3 before any request is built.
            if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                showFailureToast(context)
                return@withContext OperationResult.Failure(
                    "Failed to download.  No external storage permission",
                    3
                )
            }
            // File URLs are accepted even when isValidUrl rejects them.
            if (isValidUrl(url) || URLUtil.isFileUrl(url)) {
                try {
                    val guessFileName = URLUtil.guessFileName(url, null, null)
                    // The timestamp goes before the extension, so photo.jpg becomes
                    // photo-<yyyyMMdd_HHmmss>.jpg. A name with no dot yields the whole name on
                    // both sides.
                    val filename = try {
                        val baseFileName = guessFileName.substringBeforeLast('.')
                        val extension = guessFileName.substringAfterLast('.')
                        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
                        "$baseFileName-$timestamp.$extension"
                    } catch (e: Exception) {
                        guessFileName
                    }
                    val request = DownloadManager.Request(Uri.parse(url))
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, filename)
                    request.allowScanningByMediaScanner()
                    // The MIME type is always image/jpeg, whatever the URL points to.
                    request.setMimeType("image/jpeg")
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION)
                    request.setTitle(filename)
                    val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    dm.enqueue(request)
                    // Success only means the download was enqueued, and its value is an empty
                    // string.
                    return@withContext OperationResult.Success("")
                } catch (e: Exception) {
                    DraraTixLog.e("Error making request to image url: ${e.message}")
                    // Request or enqueue errors return code 3 without a toast, unlike the
                    // permission and invalid-URL paths.
                    return@withContext OperationResult.Failure(
                        "Picture failed to download",
                        3
                    )
                }
            } else {
                DraraTixLog.e("Picture URI is invalid")
                showFailureToast(context)
                return@withContext OperationResult.Failure(
                    "Picture URI is invalid",
                    0
                )
            }
        }
}
