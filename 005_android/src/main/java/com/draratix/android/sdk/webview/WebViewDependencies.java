/*
 * Bundles a web view's constructor inputs: a required Context and an optional preload controller.
 */
package com.draratix.android.sdk.webview;

import android.content.Context;

import com.draratix.android.sdk.preload.PreloadController;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WebViewDependencies {
    @NotNull
    public final Context context;
    /**
     * May be null, so users must check it before calling preload behaviour.
     */
    @Nullable
    public final PreloadController preloader;

    public WebViewDependencies(@NotNull Context context, @Nullable PreloadController preloader) {
        this.context = context;
        this.preloader = preloader;
    }
}
