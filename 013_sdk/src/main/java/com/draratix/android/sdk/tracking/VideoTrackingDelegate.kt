package com.draratix.android.sdk.tracking

/**
 * Per-ad video tracking state of one full-screen presentation; nothing reads it yet.
 */
internal class VideoTrackingDelegate
