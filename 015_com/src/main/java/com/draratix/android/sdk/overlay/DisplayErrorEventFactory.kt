/*
 * Builds a DisplayErrorEvent, storing errorMessage as the event's message.
 */
package com.draratix.android.sdk.overlay

internal object DisplayErrorEventFactory: (String, String) -> OverlayEvent.DisplayErrorEvent {
  override fun invoke(id: String, errorMessage: String) = OverlayEvent.DisplayErrorEvent(id, errorMessage)
}
