/*
 * A WebView that tracks whether it is shown and reports only changes in that state to an optional
 * listener. It also has a helper that applies one fixed set of page settings. The visible flag
 * starts from the view's visibility at construction and is updated before the listener is called,
 * so isVisible() already returns the new state inside the callback.
 */
package com.draratix.android.sdk.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;

/**
 * WebView subclass to notify us on visibility changes.
 */
public class DraraTixWebView extends WebView {

    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(boolean isVisible);
    }

    /**
     * Reachable from the same package; while null, changes are still tracked but not reported.
     */
    @Nullable
    OnVisibilityChangedListener listener;

    private boolean visible;

    /**
     * Constructor.
     * @param context the context for this view.
     */
    public DraraTixWebView(Context context) {
        super(context);
        // Seeds the flag so that a first callback reporting the current state is not passed on as
        // a change.
        visible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        final boolean visible = visibility == View.VISIBLE;
        // Only a switch between VISIBLE and any other value counts; going from INVISIBLE to GONE
        // leaves the flag false and is not reported.
        if (visible != this.visible) {
            this.visible = visible;
            if (listener != null) {
                listener.onVisibilityChanged(this.visible);
            }
        }
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * The context is used only for its cache directory, which becomes the app cache path.
     */
    public void initializeWebViewSettings(Context context) {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setDisplayZoomControls(false);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setSupportMultipleWindows(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setAppCachePath(context.getCacheDir().getAbsolutePath());
        getSettings().setMediaPlaybackRequiresUserGesture(false);
    }
}
