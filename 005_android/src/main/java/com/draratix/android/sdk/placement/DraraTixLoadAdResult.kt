package com.draratix.android.sdk.placement

import androidx.annotation.Keep

/**
 * The result of a suspending load.
 */
@Keep
data class DraraTixLoadAdResult(val success: Boolean)
