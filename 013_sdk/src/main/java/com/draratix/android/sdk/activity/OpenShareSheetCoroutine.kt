/*
 * Hands the share URL to the controller's overlay to open a share sheet.
 */
package com.draratix.android.sdk.activity

internal class OpenShareSheetCoroutine(
    private val controller: DraraTixBaseViewController,
    private val shareUrl: String,
) {
    suspend fun run() {
        controller.draraTixOverlay.openShareSheet(shareUrl)
    }
}
