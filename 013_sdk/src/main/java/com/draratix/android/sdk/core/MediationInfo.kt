package com.draratix.android.sdk.core

/**
 * The mediation provider and Unity versions set through the public API.
 */
internal class MediationInfo {
    var name: String? = null
    var sdkVersion: String? = null
    var adapterVersion: String? = null
    var unityVersion: String? = null
}
