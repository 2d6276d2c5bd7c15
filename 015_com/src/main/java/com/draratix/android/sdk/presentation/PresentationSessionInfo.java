package com.draratix.android.sdk.presentation;

import org.jetbrains.annotations.Nullable;

/**
 * Exposes the session id of a presentation; it is null when no session is associated.
 */
public interface PresentationSessionInfo {

    /**
     * Retrieves the sessionId currently associated with the Presentation.
     */
    @Nullable
    String getSessionId();

}
