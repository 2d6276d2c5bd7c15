/*
 * Saves the photo URL from a StorePictureEvent through the attached overlay view, if there is one.
 */
package com.draratix.android.sdk.overlay

/**
 * Handler method for the [OverlayEvent.StorePictureEvent]
 */
internal suspend fun savePhotoAction(overlayHolder: OverlayController, photoRequest: OverlayEvent) =
    overlayHolder.overlayView?.let {
        it.savePhoto((photoRequest as OverlayEvent.StorePictureEvent).url)
    }
