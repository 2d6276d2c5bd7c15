package com.draratix.android.sdk.banner

import com.draratix.android.sdk.bus.Event

/**
 * A class representing something that has happened in the SDK which originated inside of
 * a banner component.
 */
sealed class BannerEvent(identifier: String) : Event(identifier)
{
    /**
     * When receiving this event, show the DraraTixBrowser.
     */
    data class ShowDraraTixBrowser(val id: String, val baseAdId: String) : BannerEvent(id)

    /**
     * The DraraTixBrowser has been closed.
     */
    data class DraraTixBrowserClosed(val id: String) : BannerEvent(id)

    /**
     * Show a Native browser in the app.
     */
    data class ShowNativeBrowser(val id: String, val url: String) : BannerEvent(id)

    /**
     * Let the user leave the app (and potentially navigate to another app) to view the ad.
     */
    data class OpenOutsideApplication(val id: String, val url: String) : BannerEvent(id)

    /**
     * An ad has been clicked.
     */
    data class AdClicked(val id: String) : BannerEvent(id)

    /**
     * The ad has failed to load.
     * @param error A description of the error that occurred.
     */
    data class LoadAdFailure(val id: String, val error: String) : BannerEvent(id)

    /**
     * The ad has succeeded in loading.
     */
    data class LoadAdSuccess(val id: String) : BannerEvent(id)

    /**
     * A javascript event has been triggered from the ad, carrying its [method] and [args].
     */
    data class AppJSEvent(val id: String, val method: String, val args: String) : BannerEvent(id)

    /**
     * Show a calendar data to the user.
     */
    data class ShowCalendarEvent(val id: String, val data: String) : BannerEvent(id)

    /**
     * Allow the user to store a certain picture to the phone's gallery.
     */
    data class StorePictureEvent(val id: String, val url: String) : BannerEvent(id)

    /**
     * Show an error.
     */
    data class DisplayErrorEvent(val id: String, val message: String) : BannerEvent(id)

    /**
     * A placeholder with an empty identifier for when no banner event applies. Being an object,
     * every use is the same instance, so it compares equal only to itself and carries no id,
     * unlike the data classes, which compare by their fields.
     */
    object NoEvent : BannerEvent("")
}
