package com.draratix.android.sdk.analytics

import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import internal.sdk.impl.core.common.ErrorReason

@Keep
internal interface ClientErrorControllerIf {

    interface ErrorCaptureBridge {

        @JavascriptInterface
        fun setErrorConfiguration(category: String, severity: Int)

        @JavascriptInterface
        fun sendClientErrorCapture(name: String, file: String, errorMessage: String, line: Int)
    }

    /**
     * Reports a client error.
     * @param reason The failure reason to report
     * @param errorMessage The error message itself that we want to report
     * @param severity The seriousness of the error
     * @suppress
     */
    fun sendClientError(
        reason: ErrorReason,
        errorMessage: String,
        severity: Int = DEFAULT_SEVERITY
    )

    /**
     * Severity levels run from 1 to 5; sendClientError uses level 3 when no severity is passed.
     */
    companion object {
        const val SEVERITY_1 = 1
        const val SEVERITY_2 = 2
        const val SEVERITY_3 = 3
        const val SEVERITY_4 = 4
        const val SEVERITY_5 = 5

        const val DEFAULT_SEVERITY = SEVERITY_3
    }
}
