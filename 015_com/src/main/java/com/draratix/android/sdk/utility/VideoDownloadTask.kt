/*
 * Downloads a video into the disk cache and reports whether the cached copy can be used, as a
 * DownloadSuccess or DownloadFailure. The cache key is derived from the URL, and the response body
 * is streamed into the cache under that key. After the request, the code checks the response, then
 * free storage, then playability, then the written size. Any exception ends in a plain
 * DownloadFailure.
 */
package com.draratix.android.sdk.utility

import android.os.Environment
import android.os.StatFs
import com.draratix.android.sdk.network.NetworkResponse.NetworkSuccess
import com.draratix.android.sdk.utility.DownloadResult.DownloadFailure
import com.draratix.android.sdk.utility.DownloadResult.DownloadSuccess
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * The object responsible for downloading video files
 *
 * @property videoUrl The video URL
 * @property cacheManager The [SdkCoroutineScope]
 */
internal class VideoDownloadTask(
    private val videoUrl: String,
    private val cacheManager: SdkCoroutineScope
) {

    /**
     * Performs the video download
     *
     * @param scope the [CoroutineScope] the download runs in
     * @return the [DownloadResult] from the video download request
     */
    suspend fun download(scope: CoroutineScope): DownloadResult {
        DraraTixLog.d("Starting video download.")

        try {
            // Key is the 32-character lowercase hex MD5 of the URL bytes, so the same URL always
            // maps to the same cache entry.
            val key = MessageDigest
                .getInstance("MD5")
                .digest(videoUrl.toByteArray())
                .joinToString("") { "%02x".format(it) }
            cacheManager.diskLruCacheHelper.isDownloading(key)
            // The body is written by writeFile as it streams, before any of the checks below run.
            val response =
                cacheManager.networkRequestController.downloadAsset(videoUrl) { inputStream ->
                    cacheManager.diskLruCacheHelper.writeFile(key, inputStream)
                }

            if (response !is NetworkSuccess || !response.isValid()) {
                return DownloadFailure()
            }

            // Unlike the other early failures, this one passes true.
            if (!response.putToDisk) {
                DraraTixLog.e("Download not put to disk.")
                return DownloadFailure(true)
            }

            val externalFileRoot = Environment.getDataDirectory()
            val stats = StatFs(externalFileRoot.path)
            val blockSize = stats.blockSizeLong
            // Free bytes on the data partition; for example, 1000 available blocks of 4096 bytes
            // gives 4,096,000.
            val memory = stats.availableBlocksLong * blockSize

            // A length equal to free space also fails, and the failure is reported with level 4.
            if (response.contentLength >= memory) {
                cacheManager.clientErrorController.report(
                    DraraTixErrorType.HYPRErrorTypeVastCachingAssetError,
                    ("Failed to cache vast video. Insufficient storage. \n" +
                            "                  Free space left: $memory, \n" +
                            "                  video length: ${response.contentLength}, \n" +
                            "                  video url: $videoUrl").trimMargin(),
                    4
                )
                return DownloadFailure()
            }

            val size = cacheManager.diskLruCacheHelper.getFileSize(key)
            // Playability is checked before the size comparison, but its result is returned only
            // if the sizes match.
            val isPlayable = withContext(Dispatchers.IO) {
                AssetPlayabilityCheck(cacheManager = cacheManager, assetKey = key).check()
            }

            // For example, 900 bytes written against a content length of 1000 returns
            // DownloadFailure(true).
            if (size != response.contentLength) {
                DraraTixLog.e(("Incomplete Download. \n" +
                    "                |Downloaded: $size. Expected: ${response.contentLength}.").trimMargin())
                return DownloadFailure(true)
            }

            return DownloadSuccess(
                isPlayable = isPlayable,
                fileSize = response.contentLength
            )
        } catch (e: Exception) {
            // An inactive scope means the download was cancelled, so it is logged at debug level
            // only; both branches return the same failure.
            if (scope.isActive) {
                DraraTixLog.e("Exception downloading video", e)
            } else {
                DraraTixLog.d("Download cancelled for $videoUrl")
            }
            return DownloadFailure()
        }
    }
}
