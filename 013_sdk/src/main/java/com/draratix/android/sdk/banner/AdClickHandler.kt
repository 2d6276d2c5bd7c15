package com.draratix.android.sdk.banner

/**
 * Responds to ad clicks, notifying the integrator and opening the URL outside the application.
 */
internal class AdClickHandler(private val presenter: BannerNativeBridge, private val clickUrl: String) {

    suspend fun handleClick() {
        val presenterStrongRef = presenter.presenterRef.get()
        // When the overlay is missing, neither the listener is told nor the URL opened.
        if (presenterStrongRef != null) {
            val url = clickUrl
            presenterStrongRef.overlay?.let {
                // The listener hears about the click before the URL is opened outside the app.
                it.bannerView.listener?.onAdClicked(it.bannerView)
            }
            presenterStrongRef.overlay?.openOutsideApplication(url)
        }
    }
}
