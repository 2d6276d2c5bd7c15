package com.draratix.android.sdk.activity

/**
 * Opens outside the application with the specified URL string.
 * @param urlString the url string to open.
 */
internal suspend fun DraraTixBaseViewController.openExternalUrlCoroutine(urlString: String) {
    // Hands the URL to the external navigator unchanged.
    externalNavigator.openOutsideApplication(urlString)
}
