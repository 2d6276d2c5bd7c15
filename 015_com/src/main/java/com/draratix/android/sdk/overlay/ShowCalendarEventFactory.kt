/*
 * Builds a ShowCalendarEvent, storing calData as the event's calendarData.
 */
package com.draratix.android.sdk.overlay

internal object ShowCalendarEventFactory: (String, String) -> OverlayEvent.ShowCalendarEvent {
  override fun invoke(id: String, calData: String) = OverlayEvent.ShowCalendarEvent(id, calData)
}
