/*
 * Registers itself as a JavaScript global on construction, so each script call to onAudioStart or
 * onAudioEnd launches a coroutine in the given scope that notifies the global audio ad listener.
 */
package com.draratix.android.sdk.audio

import com.draratix.android.sdk.core.DraraTixGlobals
import com.draratix.android.sdk.core.js.JavaScriptEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Lets JavaScript publish audio start and end events to the audio ad listener.
 */
internal class AudioEventPublisher(
    jsEngine: JavaScriptEngine,
    private val scope: CoroutineScope
) : AudioEventListener, CoroutineScope by scope {

    init {
        jsEngine.setGlobalObject("HYPRAudioEventPublisherNative", this)
    }

    override fun onAudioStart() {
        launch {
            // Nothing is sent when no audio ad listener is registered.
            DraraTixGlobals.audioAdListener?.onAdAudioStart()
        }
    }
    
    override fun onAudioEnd() {
        launch {
            DraraTixGlobals.audioAdListener?.onAdAudioEnd()
        }
    }

}
