package com.draratix.android.sdk.presentation;

import org.jetbrains.annotations.NotNull;

/**
 * Used to store the ViewModel types.
 */
public enum ViewModelType {
    /**
     * WebView view model type
     */
    WEBVIEW_MODEL("VIEW_MODEL_TYPE.WEBVIEW"),

    /**
     * Base ad view model type
     */
    BASE_AD_MODEL("VIEW_MODEL_TYPE.BASE_AD"),

    /**
     * Browser view model type
     */
    BROWSER_VIEW_MODEL("VIEW_MODEL_TYPE.BROWSER");

    /**
     * Stores the name of the ViewModel type
     */
    @NotNull
    public final String typeName;

    /**
     * Each constant holds a fixed type name prefixed with "VIEW_MODEL_TYPE.", e.g. WEBVIEW_MODEL
     * carries "VIEW_MODEL_TYPE.WEBVIEW".
     */
    ViewModelType(@NotNull String typeName) {
        // The name is final and set only here, so it cannot change after the constant is built.
        this.typeName = typeName;
    }
}
