package com.draratix.android.sdk.utility

import androidx.annotation.Keep

/**
 * Houses property values pertaining to the SDK.
 *
 * [version] The SDK version number.
 * [buildNumber] The SDK build number.
 */
@Keep
object DraraTixProperties {
    /**
     * Grabs the current value of the property [baseUrl]
     * Sets the value of the property [baseUrl]
     *
     * Base url will be the full path to the HTTPS endpoint.
     */
    @JvmStatic
    var baseUrl = "https://sdk-marketplace.example"

    /**
     * buildNumber and the deprecated number hold the same value and should change together.
     */
    const val version = "6.4.5"
    const val buildNumber = 455
    @Deprecated(
        message = "No longer being used as of 5.1.0",
        replaceWith = ReplaceWith(expression = "DraraTixProperties.buildNumber")
    )
    /**
     * Kept only for compatibility; new code should read buildNumber.
     */
    const val number = 455

    fun resetBaseUrlToDefault() {
        // The default URL is repeated here and in the initializer, so both must be changed
        // together.
        baseUrl = "https://sdk-marketplace.example"
    }
}
