package com.draratix.android

import com.applovin.mediation.adapter.MaxAdapter
import com.draratix.android.sdk.core.DraraTixIf
import com.draratix.android.sdk.core.InitResult
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Reports the result of the DraraTix SDK initialization back to MAX
 */
internal class DraraTixMaxAdapterInitializationListener(
    private val distributorId: String?, private val onCompletionListener: MaxAdapter.OnCompletionListener
) : DraraTixIf.DraraTixInitializationListener {
    /**
     * Both branches store the shared status on DraraTixMaxAdapter before calling back, so MAX reads
     * the same value passed to onCompletion.
     */
    override fun onInitialized(result: InitResult) {
        // Any unsuccessful result counts as failure; result.message is passed to MAX only here,
        // and success passes null.
        if (!result.success) {
            DraraTixLog.d("DraraTixMaxAdapter",
                "DraraTix SDK failed to initialize for distributorId: $distributorId")
            DraraTixMaxAdapter.initializationStatus = MaxAdapter.InitializationStatus.INITIALIZED_FAILURE
            onCompletionListener.onCompletion(DraraTixMaxAdapter.initializationStatus, result.message)
        } else {
            DraraTixLog.d("DraraTixMaxAdapter",
                "DraraTix SDK initialized for distributorId: $distributorId")
            DraraTixMaxAdapter.initializationStatus = MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS
            onCompletionListener.onCompletion(DraraTixMaxAdapter.initializationStatus, null)
        }
    }
}
