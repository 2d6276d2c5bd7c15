package com.draratix.android.sdk.audio

/**
 * The music stream's volume: [current] out of [max].
 */
internal data class VolumeState(val current: Int, val max: Int) {
    /** The volume as a fraction of the maximum, 0 when the stream reports no maximum. */
    fun getVolumeLevel(): Float = if (max > 0) current.toFloat() / max else 0f
}
