/*
 * Builds a ShowNativeBrowser event from an id and a url, returning a new instance on each call.
 */
package com.draratix.android.sdk.banner

/**
 * A factory to create a [BannerEvent.ShowNativeBrowser]
 */
object ShowNativeBrowserFactory : (String, String) -> BannerEvent.ShowNativeBrowser {
    override fun invoke(id: String, url: String): BannerEvent.ShowNativeBrowser {
        return BannerEvent.ShowNativeBrowser(id, url)
    }
}
