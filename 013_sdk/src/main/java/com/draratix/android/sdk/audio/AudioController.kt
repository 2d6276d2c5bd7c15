package com.draratix.android.sdk.audio

import com.draratix.android.sdk.annotation.RetainMethodSignature

/**
 * What the core script asks the native audio side: whether ad audio plays, and the device volume.
 */
internal interface AudioController {
    @RetainMethodSignature
    fun setActive(audioIsActive: Boolean, iduration: Long)

    @RetainMethodSignature
    fun getVolume(): Double

    @RetainMethodSignature
    fun getIsMuted(): Boolean

    @RetainMethodSignature
    fun startAudioSession(): String?

    @RetainMethodSignature
    fun getAudioCategory(): String
}
