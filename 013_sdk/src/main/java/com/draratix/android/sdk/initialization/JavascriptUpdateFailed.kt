package com.draratix.android.sdk.initialization

/**
 * Wrapper class for the result of a failed Javascript update.
 */
internal class JavascriptUpdateFailed(
    error: String = "Error upgrading javascript with unsuccessful network response."
) : SdkInitState()
