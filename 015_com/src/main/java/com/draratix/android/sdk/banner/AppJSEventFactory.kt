/*
 * Builds an AppJSEvent from three strings, and can be passed wherever a three-string builder
 * function is expected.
 */
package com.draratix.android.sdk.banner

/**
 * A factory to create a [BannerEvent.AppJSEvent]
 */
object AppJSEventFactory
    : (String, String, String) -> BannerEvent.AppJSEvent {
    override fun invoke(id: String, body: String, args: String): BannerEvent.AppJSEvent {
        // The body argument is stored in the event's method field.
        return BannerEvent.AppJSEvent(id, body, args)
    }
}
