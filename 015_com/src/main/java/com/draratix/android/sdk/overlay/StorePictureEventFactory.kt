/*
 * Builds a StorePictureEvent from the given id and url.
 */
package com.draratix.android.sdk.overlay

internal object StorePictureEventFactory: (String, String) -> OverlayEvent.StorePictureEvent {
  override fun invoke(id: String, url: String) = OverlayEvent.StorePictureEvent(id, url)
}
