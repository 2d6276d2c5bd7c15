/*
 * Creates a StorePictureEvent that holds an id and a picture url, passing both through unchanged.
 */
package com.draratix.android.sdk.banner

/**
 * A factory to create a [BannerEvent.StorePictureEvent]
 */
object StorePictureEventFactory : (String, String) -> BannerEvent.StorePictureEvent {
    override fun invoke(id: String, url: String): BannerEvent.StorePictureEvent {
        return BannerEvent.StorePictureEvent(id, url)
    }
}
