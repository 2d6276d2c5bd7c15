/*
 * Creates a ShowDraraTixBrowser event that pairs an event id with the id of the base ad.
 */
package com.draratix.android.sdk.banner

/**
 * A factory to create a [BannerEvent.ShowDraraTixBrowser]
 */
object ShowDraraTixBrowserFactory
    : (String, String) -> BannerEvent.ShowDraraTixBrowser {
    override fun invoke(id: String, baseAdId: String): BannerEvent.ShowDraraTixBrowser {
        // Argument order matters because both are Strings, so swapping them would still compile.
        return BannerEvent.ShowDraraTixBrowser(id, baseAdId)
    }
}
