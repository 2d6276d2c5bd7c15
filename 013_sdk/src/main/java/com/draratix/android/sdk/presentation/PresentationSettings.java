package com.draratix.android.sdk.presentation;

/**
 * An object that manages the PresentationId
 */
public interface PresentationSettings {

    /**
     * Presentation id accessors.
     */
    String getPresentationId();

    void setPresentationId(String id);
}
