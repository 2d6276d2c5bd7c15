package com.draratix.android.sdk.activity

import com.draratix.android.sdk.vast.VastResult
import kotlinx.coroutines.flow.FlowCollector

/**
 *  This class collects VAST results and hands them to the view controller
 *
 * @property controller The view controller that handles the collected results
 * @constructor Creates an instance of [VastResultCollector]
 */
class VastResultCollector(
    private val controller: DraraTixVastViewController
) : FlowCollector<VastResult> {
    /**
     * Each emitted VAST result is passed to the controller in emission order; collection suspends
     * until it is handled.
     */
    override suspend fun emit(value: VastResult) {
        controller.handleCatalogFrameEvent(value)
    }
}
