/*
 * Downloads an image url, decodes it to a bitmap and saves it through StorePictureManager. Checks
 * run in order: storage permission on devices below Q, then url validity, then the download. Every
 * failure returns Result.Failure with a FileType. The permission, url and success paths also show
 * a message through saveFile.
 */
package com.draratix.android.sdk.utility

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import com.draratix.android.R
import com.draratix.android.sdk.network.DownloadFailure
import com.draratix.android.sdk.network.DownloadSuccess

private const val TAG = "StorePictureManagerImpl"

internal class StorePictureJob(
    private val context: Context,
    private val pictureManager: StorePictureManager,
    private val imageUrl: String,
) {
    suspend operator fun invoke(): Result {
        // Storage permission is only needed for devices lower than Q.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED)
        {
            pictureManager.saveFile(
                context,
                context.getString(R.string.draratix_unable_to_save_image)
            )

            return Result.Failure(
                "Failed to download. No external storage permission",
                FileType.EXTERNAL_STORAGE_PERMISSION_REQUIRE
            )
        }

        // The url is rejected only when neither check accepts it, and the user still gets the
        // unable-to-save message.
        if (!URLUtil.isValidUrl(imageUrl) && !URLUtil.isFileUrl(imageUrl)) {
            DraraTixLog.e(TAG, "Picture URI is invalid")

            pictureManager.saveFile(
                context,
                context.getString(R.string.draratix_unable_to_save_image)
            )
            return Result.Failure(
                "Picture URI is invalid",
                FileType.URI_INVALID
            )
        }

        try {
            when (val downloadResult = pictureManager.downloader.download(imageUrl, DecodeStreamBitmapLambda())) {
                is DownloadSuccess -> {
                    val bitmap = downloadResult.data as Bitmap

                    // A bitmap counts as undecoded only when both width and height are 0; a
                    // positive size in either dimension is enough to save it.
                    if (bitmap.width > 0 || bitmap.height > 0) {
                        // The name is the url's guessed file name with a yyyyMMdd_HHmmss timestamp
                        // inserted before the extension. For example, cat.png becomes
                        // cat-<timestamp>.png, so saves of one url differ unless made within the
                        // same second.
                        val savedName = StorePictureManager.generateFileName(imageUrl)
                        pictureManager.handleBitmap(savedName, bitmap)
                        pictureManager.saveFile(
                            context,
                            context.getString(R.string.draratix_saved_image, savedName)
                        )
                        // Success carries an empty string; the saved name reaches the user only
                        // through the message above.
                        return Result.Success("")
                    } else {
                        return Result.Failure(
                            "Picture failed to decode",
                            FileType.INVALID
                        )
                    }
                }
                is DownloadFailure -> {
                    return Result.Failure(
                        "Picture failed to download",
                        FileType.TEMPORARILY_UNAVAILABLE
                    )
                }
            }
        } catch (e: Exception) {
            // Exceptions from the download, handleBitmap or saveFile all end up here and are
            // reported as temporarily unavailable, the same as a DownloadFailure.
            DraraTixLog.e(TAG, "Error making request to image url: ${e.message}")
            return Result.Failure(
                "Picture failed to download",
                FileType.TEMPORARILY_UNAVAILABLE
            )
        }
    }
}
