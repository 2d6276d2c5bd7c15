package com.draratix.android.sdk.activity

/**
 * Opens a share sheet to share an url.
 * @param urlToShare the url string to share
 */
internal suspend fun DraraTixBaseViewController.shareSheetCoroutine(urlToShare: String) {
    // The URL is passed to the share sheet as given.
    externalNavigator.openShareSheet(urlToShare)
}
