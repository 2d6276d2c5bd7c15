/*
 * Builds an OpenOutsideApplication event from an id and a url, and is callable like any
 * two-argument function.
 */
package com.draratix.android.sdk.banner

/**
 * A factory to create a [BannerEvent.OpenOutsideApplication]
 */
object OpenOutsideApplicationFactory : (String, String) -> BannerEvent.OpenOutsideApplication {
    override fun invoke(id: String, url: String): BannerEvent.OpenOutsideApplication {
        // The id is also handed to BannerEvent, so it becomes the Event identifier.
        return BannerEvent.OpenOutsideApplication(id, url)
    }
}
