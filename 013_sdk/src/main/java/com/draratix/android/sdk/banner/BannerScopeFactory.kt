package com.draratix.android.sdk.banner

/**
 * Instantiates a new [CoroutineScope] for the banner view.
 */
internal class BannerScopeFactory(private val bannerView: DraraTixBannerView) : Function0<BannerCoroutineScope> {

    /**
     * Each call builds a new scope around the same banner view, so scopes are never shared between
     * calls.
     */
    override fun invoke(): BannerCoroutineScope {
        return BannerCoroutineScope(bannerView)
    }
}
