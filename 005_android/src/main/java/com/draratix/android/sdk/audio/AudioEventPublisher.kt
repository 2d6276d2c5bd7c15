/*
 * Forwards audio start and end events to the SDK-wide audio ad listener, each on a new coroutine
 * in the supplied scope, doing nothing when no listener is set.
 */
package com.draratix.android.sdk.audio

import com.draratix.android.sdk.core.CoreState
import com.draratix.android.sdk.core.js.JsScriptEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AudioEventPublisher(
    jsEngine: JsScriptEngine,
    private val scope: CoroutineScope
) : AudioEventListener, CoroutineScope by scope {

    init {
        // The publisher registers itself at construction, so script code can reach it under this
        // name.
        jsEngine.exposeToScript("HYPRAudioEventPublisherNative", this)
    }

    override fun onAudioStart() {
        launch {
            CoreState.audioAdListener?.onAdAudioStart()
        }
    }

    override fun onAudioEnd() {
        launch {
            CoreState.audioAdListener?.onAdAudioEnd()
        }
    }
}
