package com.draratix.android.sdk.placement

import androidx.annotation.Keep
import com.draratix.android.sdk.core.DraraTixErrors

/**
 * Told what happens while an ad of a placement is shown.
 */
@Keep
interface DraraTixShowListener {
    fun onAdStarted(placement: Placement)

    fun onAdClosed(placement: Placement, finished: Boolean)

    fun onAdDisplayError(placement: Placement, draraTixError: DraraTixErrors)

    fun onAdImpression(placement: Placement) {}
}
