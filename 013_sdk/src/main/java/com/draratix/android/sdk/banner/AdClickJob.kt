package com.draratix.android.sdk.banner

/**
 * Helper class to handle a click in a Banner: notifies the banner listener and stores the picture
 * at the given url.
 */
class AdClickJob(private val presenter: BannerPresenter, private val url: String) {

    /**
     * The listener is notified before the picture step. Both steps are skipped when the presenter
     * has no overlay, and the notification is also skipped when the view has no listener.
     */
    public fun run() {
        presenter.overlay?.let {
            it.bannerView.listener?.onAdClicked(it.bannerView)
        }
        presenter.overlay?.storePicture(url)
    }
}
