package com.draratix.android.sdk.preferences;

/**
 * Clears stored preferences.
 */
public interface PreferenceReset {

    /**
     * Clears the stored preference data.
     */
    void clear();
}
