package com.draratix.android.sdk.overlay;

/**
 * Combines an OverlayController with an ActivityResultHandler.
 */
public interface OverlayComponent extends OverlayController, ActivityResultHandler {}
