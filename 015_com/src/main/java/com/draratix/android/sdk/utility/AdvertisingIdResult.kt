package com.draratix.android.sdk.utility

/**
 * Represents the result of an attempt to receive information about a user's device advertising ID
 */
sealed class AdvertisingIdResult {
    /**
     * The successful result of an id request.
     *
     * @property googleAdId the device's advertising id
     * @property limitAdTracking whether the user has limited ad tracking
     */
    class Known(val googleAdId: String, val limitAdTracking: Boolean) : AdvertisingIdResult()

    /**
     * Indicates an error condition for an id request
     */
    object Unavailable : AdvertisingIdResult()
}
