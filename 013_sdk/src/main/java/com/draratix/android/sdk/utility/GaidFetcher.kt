/*
 * Looks up the device's advertising ID through AdvertisingIdClient and wraps it in an AdIdInfo.
 * Every Throwable during the lookup is logged and swallowed, including missing Play Services
 * classes, so fetch returns DefaultUtils.INSTANCE instead of failing.
 */
package com.draratix.android.sdk.utility

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.draratix.android.R

internal class GaidFetcher(private val context: Context) {
    suspend fun fetch() : UtilsBase {
        val googleAdId = try {
            AdvertisingIdClient.getAdvertisingIdInfo(context)
        } catch (e: GooglePlayServicesNotAvailableException){
            DraraTixLog.d("FetchGAIDImpl", "Google Play Services not available on device.")
            null
        } catch (e: NoClassDefFoundError) {
            DraraTixLog.d("FetchGAIDImpl", "Google Play Services not linked.")
            null
        } catch (e: Throwable) { // any other error returns null.
            DraraTixLog.d("FetchGAIDImpl", "There was a problem retrieving GAID: $e ")
            null
        }?.let { adInfo ->
            val advertisingId = adInfo.id ?: context.getString(R.string.draratix_gaid_fallback)
            AdIdInfo(
                limitAdTracking = adInfo.isLimitAdTrackingEnabled,
                googleAdId = advertisingId
            )
        }

        // Null here means the lookup failed.
        return googleAdId ?: DefaultUtils.INSTANCE
    }
}
