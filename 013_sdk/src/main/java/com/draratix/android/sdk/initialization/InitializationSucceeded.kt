package com.draratix.android.sdk.initialization

/**
 * Wrapper class for the result of a successful initialization.
 *
 * @property placementJSON the supported placements from initialization
 */
internal class InitializationSucceeded internal constructor(val placementJSON: String) : InitResult()
