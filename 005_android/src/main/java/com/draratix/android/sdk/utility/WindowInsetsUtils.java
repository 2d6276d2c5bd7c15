/*
 * Makes a view pad itself by the window insets of one chosen type, reapplying the padding on every
 * inset dispatch.
 */
package com.draratix.android.sdk.utility;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.jetbrains.annotations.NotNull;

public abstract class WindowInsetsUtils {
    /**
     * Applies the insets of the given type as padding of the view
     */
    public static final void applyWindowInsets(@NotNull View view, int insetsType) {
        ViewCompat.requestApplyInsets(view);
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> applyWindowInsets(insetsType, v, insets));
    }

    public static final WindowInsetsCompat applyWindowInsets(int insetsType, View v, WindowInsetsCompat insets) {
        Insets typeInsets = insets.getInsets(insetsType);
        // This replaces any existing padding, so a top status bar inset of 63 gives top padding
        // 63, and consuming the insets keeps child views from receiving them.
        v.setPadding(typeInsets.left, typeInsets.top, typeInsets.right, typeInsets.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

}
