package com.draratix.android.sdk.initialization

/**
 * Result of an initialization that asks for the javascript to be updated.
 *
 * @property coreJSURL the supported URL for the new script
 * @property coreJSVersion the version number for the new Javascript
 */
internal class JavascriptUpdated internal constructor(val coreJSURL: String, val coreJSVersion: Int) : InitResult()
