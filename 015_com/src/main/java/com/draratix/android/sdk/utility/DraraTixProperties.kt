package com.draratix.android.sdk.utility

import androidx.annotation.Keep

/**
 * A class to hold static variables for the project.
 */

@Keep
object DraraTixProperties {

    // The build number of the current version.
    internal const val buildNumber = 330
    const val version = "6.0.3"

    /**
     * @deprecated No longer being used as of 5.1.0
     */
    @Deprecated(
        message = "No longer being used as of 5.1.0",
        replaceWith = ReplaceWith("DraraTixProperties.buildNumber"),
        level = DeprecationLevel.WARNING
    )
    const val number = buildNumber

    /**
     * The default host embeds the build number; build 330 gives a host starting with
     * marketplace-android-b330. resetBaseUrlToDefault must build the same string.
     */
    var baseUrl: String = "https://marketplace-android-b$buildNumber.adserver.example"

    fun resetBaseUrlToDefault() {
        baseUrl = "https://marketplace-android-b$buildNumber.adserver.example"
    }
}
