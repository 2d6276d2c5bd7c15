/*
 * Holds SDK-wide constants for the version string and build number, plus a mutable base URL that
 * any caller may change and then reset.
 */
package com.draratix.android.sdk.utility

import androidx.annotation.Keep

// Properties
@Keep
object DraraTixProperties {
    const val version = "6.4.7"

    const val buildNumber = 459

    /**
     * No longer being used as of 5.1.0
     */
    @Deprecated(message = "No longer being used as of 5.1.0", replaceWith = ReplaceWith(expression = "DraraTixProperties.buildNumber"))
    const val number = 459

    /**
     * The default literal appears twice, here and in resetBaseUrlToDefault, so changing only one
     * makes a reset give a different value.
     */
    var baseUrl = "https://marketplace.example"

    fun resetBaseUrlToDefault() {
        baseUrl = "https://marketplace.example"
    }
}
