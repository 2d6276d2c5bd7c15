package com.draratix.android.sdk.initialization

/**
 * Wrapper class for the result of a successful Javascript update.
 *
 * @property newCoreJS the new core javascript
 */
internal class JavascriptUpdateSucceeded internal constructor(val newCoreJS: String) : SdkInitState()
