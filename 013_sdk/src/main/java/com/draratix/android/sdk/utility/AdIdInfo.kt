/*
 * Holds an advertising ID and its limit-ad-tracking flag as a UtilsBase result.
 */
package com.draratix.android.sdk.utility

internal class AdIdInfo(val limitAdTracking: Boolean, val googleAdId: String) : UtilsBase()
