/*
 * Looks up the Google advertising ID and returns NavigationAttempt with the limit-tracking flag
 * and ID, or AdvertisingIdFailure when any lookup error leaves info null.
 */
package com.draratix.android.sdk.utility

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.draratix.android.R

suspend fun gaidFetcher(context: Context): AdvertisingIdResult {
    var info: AdvertisingIdClient.Info? = null
    try {
        info = AdvertisingIdClient.getAdvertisingIdInfo(context)
    } catch (e: GooglePlayServicesNotAvailableException) {
        DraraTixLog.d("FetchGAIDImpl", "Google Play Services not available on device.")
    } catch (e: NoClassDefFoundError) {
        DraraTixLog.d("FetchGAIDImpl", "Google Play Services not linked.")
    } catch (e: Throwable) {
        DraraTixLog.d("FetchGAIDImpl", "There was a problem retrieving GAID: $e ")
    }

    // A null ID is replaced by the fallback string resource, so a success result always carries
    // some ID text.
    return info?.let {
        NavigationAttempt(
            it.isLimitAdTrackingEnabled,
            it.id ?: context.getString(R.string.draratix_gaid_fallback)
        )
    } ?: AdvertisingIdFailure
}
