package com.draratix.android.sdk.overlay

/**
 * A lambda that handles a request to open a native share sheet.
 */
class ShareSheetLambda(private val owner: DraraTixBrowserPresenter, val shareUrl: String) {
    suspend operator fun invoke() {
        // The closed flag is reset even if no activity was present to show the sheet.
        owner.activity?.openShareSheet(shareUrl)
        owner.closed = false
    }
}
