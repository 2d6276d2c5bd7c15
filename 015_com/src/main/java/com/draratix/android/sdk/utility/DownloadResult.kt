package com.draratix.android.sdk.utility

/**
 * Result of attempting to download some resources.
 */
internal sealed class DownloadResult {
    /**
     * Success carries the enabled flag and a timeout in milliseconds.
     */
    class DownloadSuccess(val enabled: Boolean, val timeoutMillis: Long) : DownloadResult()

    /**
     * Failure reports disabled unless told otherwise.
     */
    class DownloadFailure(val enabled: Boolean = false) : DownloadResult()
}
