package com.draratix.android.sdk.utility

import android.view.View
import androidx.core.view.WindowInsetsCompat

/**
 * Keeps a screen's own views (its close button among them) out from under the system bars and the
 * soft keyboard, so the screen can still be dismissed while the keyboard is shown: the insets of
 * both are applied as padding of this view.
 */
internal fun View.ensureIsDismissibleWithSoftKeyboard() =
    applyWindowInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
