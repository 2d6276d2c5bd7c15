package com.draratix.android.sdk.utility

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.draratix.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Uses Google Play Services API to receive information about a user's device advertising ID
 */
internal object AdvertisingIdProvider : AdIdSource {
    /**
     * Get the device's advertising id & ad tracking opt status
     * @param context Android context
     * @return an [AdvertisingIdResult] indicating if this was successful or not
     */
    // TODO add timeouts
    override suspend fun fetchAdvertisingInfo(context: Context): AdvertisingIdResult = withContext(Dispatchers.IO) {
        // Any failure, including Google Play Services being absent at runtime
        // (NoClassDefFoundError), collapses to Unavailable rather than propagating.
        val adInfo = try {
            AdvertisingIdClient.getAdvertisingIdInfo(context)
        } catch (e: GooglePlayServicesNotAvailableException) {
            DraraTixLog.d("Google Play Services not available on device.")
            null
        } catch (e: NoClassDefFoundError) {
            DraraTixLog.d("Google Play Services not linked.")
            null
        } catch (e: Throwable) {
            DraraTixLog.d("There was a problem retrieving GAID: $e ")
            null
        }
        when {
            // A null id from Play Services is replaced by a resource fallback string, keeping the
            // limit-ad-tracking flag.
            adInfo != null ->
                AdvertisingIdResult.Known(
                    adInfo.id
                        ?: context.getString(R.string.draratix_gaid_fallback),
                    adInfo.isLimitAdTrackingEnabled
                )
            else ->
                AdvertisingIdResult.Unavailable
        }
    }
}
