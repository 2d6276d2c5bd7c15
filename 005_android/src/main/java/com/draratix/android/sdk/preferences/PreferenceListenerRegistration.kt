package com.draratix.android.sdk.preferences

/** Registers the controller as a listener for shared preference changes **/
internal class PreferenceListenerRegistration (
    private val controller: SharedPreferencesController
) {
    /**
     * The preferences keep the controller as a listener with no unregister here, so it lives as
     * long as the preferences do.
     */
    fun register() {
        controller.preferences.registerOnSharedPreferenceChangeListener(controller)
    }
}
