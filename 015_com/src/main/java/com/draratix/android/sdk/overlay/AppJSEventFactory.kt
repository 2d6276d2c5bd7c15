/*
 * Builds an AppJSEvent, passing body through as the event's method.
 */
package com.draratix.android.sdk.overlay

internal object AppJSEventFactory: (String, String, String) -> OverlayEvent.AppJSEvent {
  override fun invoke(id: String, body: String, args: String) = OverlayEvent.AppJSEvent(id, body, args)
}
