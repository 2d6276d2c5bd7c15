package com.draratix.android.sdk.audio

import com.draratix.android.sdk.annotation.RetainMethodSignature

/**
 * Told by the core script when an ad starts and ends playing audio.
 */
internal interface AudioEventListener {
    @RetainMethodSignature
    fun onAudioStart()

    @RetainMethodSignature
    fun onAudioEnd()
}
