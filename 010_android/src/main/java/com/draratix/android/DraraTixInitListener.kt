/*
 * Turns the SDK's initialization result into a success or failure status, stores it in the shared
 * DraraTixMaxAdapter.initializationStatus, then passes that status to the MAX completion listener.
 */
package com.draratix.android

import com.applovin.mediation.adapter.MaxAdapter
import com.draratix.android.sdk.core.DraraTixIf
import com.draratix.android.sdk.core.InitResult
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Bridges the DraraTix SDK's init callback to the MAX adapter's completion listener; distributorId
 * is used only for logging.
 */
class DraraTixInitListener internal constructor(
    private val distributorId: String,
    private val onCompletionListener: MaxAdapter.OnCompletionListener
) : DraraTixIf.DraraTixInitializationListener {

    override fun onInitialized(result: InitResult) {
        if (result.success) {
            DraraTixLog.d("DraraTixMaxAdapter", "DraraTix SDK initialized for distributorId: $distributorId")
            // The status is set before onCompletion runs, so code reading
            // DraraTixMaxAdapter.initializationStatus from the callback already sees the new
            // value.
            DraraTixMaxAdapter.initializationStatus =
                MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS
            onCompletionListener.onCompletion(DraraTixMaxAdapter.initializationStatus, null)
        } else {
            DraraTixLog.d("DraraTixMaxAdapter", "DraraTix SDK failed to initialize for distributorId: $distributorId")
            DraraTixMaxAdapter.initializationStatus =
                MaxAdapter.InitializationStatus.INITIALIZED_FAILURE
            // Only the failure branch forwards result.message as the error text; success passes
            // null.
            onCompletionListener.onCompletion(DraraTixMaxAdapter.initializationStatus, result.message)
        }
    }
}
