package com.draratix.android.sdk.utility

/**
 * Responsible for checking asset playability of a cached asset
 *
 * @property cacheManager The [SdkCoroutineScope]
 * @property assetKey The asset key
 */
internal class AssetPlayabilityCheck(
    private val cacheManager: SdkCoroutineScope,
    private val assetKey: String
) {

    /**
     * Performs the asset playability check
     *
     * @return true if the asset is playable
     */
    suspend fun check(): Boolean {
        // The path comes from the disk cache for the same key VideoDownloadTask wrote under.
        val diskCacheFile = cacheManager.diskLruCacheHelper.getCachedPath(assetKey, cacheManager.context)
        return if (MediaPlayabilityChecker.isPlayable(diskCacheFile)) {
            true
        } else {
            val errorMessage = "Video NOT playable with asset key: $assetKey"
            DraraTixLog.e(errorMessage)
            // A file that cannot be played is both logged and reported as a caching error, so the
            // caller only needs the returned false.
            cacheManager.clientErrorController.report(
                DraraTixErrorType.HYPRErrorTypeVastCachingAssetError,
                errorMessage,
                4
            )
            false
        }
    }
}
