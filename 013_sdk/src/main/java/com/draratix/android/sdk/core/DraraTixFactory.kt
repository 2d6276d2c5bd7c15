package com.draratix.android.sdk.core

import android.content.Context

/**
 * Builds the controller that [DraraTixDelegate] initializes.
 */
internal class DraraTixFactory {
    fun createDraraTixController(context: Context, distributorId: String) =
        DraraTixController(context, distributorId)
}
