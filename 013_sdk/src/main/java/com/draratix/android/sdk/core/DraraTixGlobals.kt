package com.draratix.android.sdk.core

/**
 * The one hub of the SDK's state: the [DraraTixDelegate] behind [DraraTix], with the controller
 * it holds and the settings made through the public API.
 */
internal object DraraTixGlobals {
    val delegate = DraraTixDelegate()

    val draraTixDelegate: DraraTixDelegate
        get() = delegate

    val instance: DraraTixGlobals
        get() = this

    val controller: DraraTixController?
        get() = delegate.controller

    val audioAdListener: DraraTixIf.DraraTixAudioAdListener?
        get() = delegate.audioAdListener

    /** The SDK build number handed to the core script (the MSDKV of the request parameters). */
    val sdkVersion: Int
        get() = 455
}
