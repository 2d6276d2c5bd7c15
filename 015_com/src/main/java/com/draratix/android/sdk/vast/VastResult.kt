/*
 * Represents a VAST outcome as either a success carrying viewing configuration and strings, or an
 * error.
 */
package com.draratix.android.sdk.vast

import com.draratix.android.sdk.api.data.ViewingConfig

sealed class VastResult {
    class SuccessResult(val trampoline: ViewingConfig, val completionUrl: String, val sdkConfig: String, val impressions: String) : VastResult()
    /**
     * The error text is only a constructor parameter, not a property, so it cannot be read
     * afterwards.
     */
    class ErrorResult(error: String) : VastResult()
}
