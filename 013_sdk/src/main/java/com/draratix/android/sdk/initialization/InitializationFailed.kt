package com.draratix.android.sdk.initialization

/**
 * Wrapper for the error message from initialization.
 *
 * @param error the error message about why initialization failed
 */
internal class InitializationFailed internal constructor(error: String) : InitResult()
