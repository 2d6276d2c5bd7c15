/*
 * Opens the presenter's target URL through its context and tells the banner's listener the ad left
 * the app.
 */
package com.draratix.android.sdk.overlay

import com.draratix.android.sdk.utility.ActivityUtils

class BannerDisplayLambda(
    private val owner: DraraTixBrowserPresenter,
    private val targetUrl: String
) {
    suspend operator fun invoke() {
        owner.context?.let {
            // Notifies only when starting the activity reports success; with a null context
            // nothing runs.
            if (ActivityUtils.startActivityForUri(it, targetUrl)) {
                owner.bannerAd?.adapter?.bannerListener?.notifyAdLeftApplication()
            }
        }
    }
}
