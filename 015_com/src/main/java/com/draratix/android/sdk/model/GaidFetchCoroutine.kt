/*
 * Asks the collector's AdIdSource for advertising info and stores the result in the collector's
 * volatile fields, which later toJson calls read. On Unavailable it only logs, so the previous
 * values stay in place.
 */
package com.draratix.android.sdk.model

import android.content.Context
import com.draratix.android.sdk.utility.AdvertisingIdResult
import com.draratix.android.sdk.utility.DraraTixLog

internal suspend fun fetchGaid(
    deviceInfo: DeviceInfoCollector,
    context: Context
) {
    when (val result = deviceInfo.gaidController.fetchAdvertisingInfo(context)) {
        is AdvertisingIdResult.Known -> {
            deviceInfo.gaid = result.googleAdId
            // The limit-ad-tracking flag is reported as ad_id_opted_out.
            deviceInfo.adIdOptedOut = result.limitAdTracking
        }
        is AdvertisingIdResult.Unavailable -> DraraTixLog.d("gaid fetched failed")
    }
}
