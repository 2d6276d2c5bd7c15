package com.draratix.android.sdk.audio

/**
 * Told when the device's volume changes.
 */
internal interface VolumeChangeListener {
    fun onVolumeChange(volume: VolumeState)
}
