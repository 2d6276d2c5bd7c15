package com.draratix.android.sdk.utility

import android.view.View
import androidx.core.view.WindowInsetsCompat

/**
 * Helpers for the root views of the SDK's screens.
 */
internal object ViewUtils {
    /**
     * Keeps the screen's content clear of the system bars and the display cutout.
     */
    fun setupRootView(rootView: View) {
        rootView.applyWindowInsets(WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.systemBars())
    }
}
