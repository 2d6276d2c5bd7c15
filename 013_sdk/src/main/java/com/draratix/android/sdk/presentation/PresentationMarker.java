package com.draratix.android.sdk.presentation;

/**
 * Marker interface for presentation components.
 */
public interface PresentationMarker {
}
