/*
 * Groups the linear creative's timing, media file, trackings and clicks; defaults give zero timing
 * and empty lists.
 */
package com.draratix.android.sdk.model.vast

internal class Linear(
    val duration: Long = 0,
    val skipOffset: Long = 0,
    val mediaFile: MediaFile = MediaFile(),
    val trackings: List<Tracking> = mutableListOf(),
    val videoClicks: List<VideoClick> = mutableListOf(),
)
