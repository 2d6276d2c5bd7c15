/*
 * Takes the URL from a store-picture fullscreen event and asks the controller's overlay to save
 * that photo. The event passed in must be a StorePictureEvent, because it is cast without a check.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.fullscreen.FullscreenEvent

class SavePhotoCoroutine(controller: DraraTixBaseViewController, fullscreenAd: FullscreenEvent) {
    private val controller = controller
    private val fullscreenAd = fullscreenAd
    suspend operator fun invoke() {
        val url: String = (fullscreenAd as FullscreenEvent.StorePictureEvent).url

        controller.draraTixOverlay.savePhoto(url)
    }
}
