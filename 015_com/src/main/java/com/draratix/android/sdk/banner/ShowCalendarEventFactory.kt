/*
 * Turns an id and a calendar data string into a ShowCalendarEvent, and is callable as a
 * two-argument function.
 */
package com.draratix.android.sdk.banner

/**
 * A factory to create a [BannerEvent.ShowCalendarEvent]
 */
object ShowCalendarEventFactory : (String, String) -> BannerEvent.ShowCalendarEvent {
    override fun invoke(id: String, calData: String): BannerEvent.ShowCalendarEvent {
        // The calData argument is stored unchanged as the event's data field.
        return BannerEvent.ShowCalendarEvent(id, calData)
    }
}
