/*
 * Creates a DraraTixController, initializes it and records the outcome in the shared
 * ControllerHolder, returning a successful InitResult or throwing when initialization fails.
 */
package com.draratix.android.sdk.core

import android.content.Context

internal class CreateControllerLambda(
    private val holder: ControllerHolder,
    private val context: Context,
    private val distributorId: String
) {
    /**
     * On a loaded result, the holder keeps the controller carried in the result rather than the
     * one just created. On failure, the holder is cleared before throwing, so no failed controller
     * stays stored.
     */
    suspend operator fun invoke(): InitResult? {
        holder.controller = DraraTixController(context.applicationContext.applicationContext, distributorId)
        return holder.controller?.let { controller ->
            when (val result = controller.initialize(null)) {
                is LoadedResult -> {
                    holder.controller = result.controller
                    InitResult(true)
                }
                is ReusedResult -> {
                    holder.controller = controller
                    InitResult(true)
                }
                is FailedResult -> {
                    holder.controller = null
                    throw com.draratix.android.sdk.exceptions.InitializationFailedException()
                }
            }
        }
    }
}
