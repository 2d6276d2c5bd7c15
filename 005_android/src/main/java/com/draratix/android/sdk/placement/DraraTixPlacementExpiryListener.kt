package com.draratix.android.sdk.placement

import androidx.annotation.Keep

/**
 * Told when the loaded ad of a placement expires.
 */
@Keep
interface DraraTixPlacementExpiryListener {
    fun onAdExpired(placement: Placement)
}
