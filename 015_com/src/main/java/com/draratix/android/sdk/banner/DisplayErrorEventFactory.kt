/*
 * Turns an id and an error message into a new DisplayErrorEvent through a plain function call.
 */
package com.draratix.android.sdk.banner

/**
 * A factory to create a [BannerEvent.DisplayErrorEvent]
 */
object DisplayErrorEventFactory : (String, String) -> BannerEvent.DisplayErrorEvent {
    override fun invoke(id: String, errorMessage: String): BannerEvent.DisplayErrorEvent {
        // The errorMessage argument lands in the event's message field.
        return BannerEvent.DisplayErrorEvent(id, errorMessage)
    }
}
