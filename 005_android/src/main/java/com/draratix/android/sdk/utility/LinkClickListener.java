package com.draratix.android.sdk.utility;

import org.jetbrains.annotations.NotNull;

/**
 * Link click listener common interface
 *
 */
public interface LinkClickListener {

    /**
     * Receives the URL of a tapped link.
     */
    void onLinkedClicked(@NotNull String url);
}
