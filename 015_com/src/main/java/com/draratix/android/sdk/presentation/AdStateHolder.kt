package com.draratix.android.sdk.presentation

import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Holder for the current ad state. Use [AdState] to set the status.
 */
internal class AdStateHolder : PresentationStatusProvider {

    /**
     * Starts as NotPresenting until a state is set; only addListener can change it.
     */
    var adState: AdState = AdState.NotPresenting
        private set

    /**
     * Despite the name, this replaces the current state rather than registering a listener.
     */
    override fun addListener(adState: AdState) {
        this.adState = adState
        DraraTixLog.d("Ad State set to:  ${adState.status}")
    }

    override fun getPresentationStatus() = adState.status
}
