/*
 * Wraps a WebView so that an optional listener hears only real flips between visible and not
 * visible; the flag set at construction is the baseline that each visibility callback compares
 * against.
 */
package com.draratix.android.sdk.activity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;

/**
 * Custom implementation of <code>WebView</code> that reports
 * changes of its visibility to a listener.
 */
public class DraraTixWebView extends WebView {

    private boolean visible;

    @Nullable
    OnVisibilityChangedListener visibilityListener;

    public DraraTixWebView(Context context) {
        super(context);
        visible = getVisibility() == View.VISIBLE;
    }

    /**
     * Handle changes in visibility state.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int newVisibility) {
        super.onVisibilityChanged(changedView, newVisibility);
        boolean isNowVisible = newVisibility == View.VISIBLE;
        // Only a change against the stored flag is reported, so a move from INVISIBLE to GONE, or
        // a repeated VISIBLE, notifies nobody.
        if (isNowVisible != visible) {
            visible = isNowVisible;
            if (visibilityListener != null) {
                // The listener may be unset; the flag is still updated so later comparisons stay
                // correct.
                visibilityListener.onVisibilityChanged(visible);
            }
        }
    }

    /**
     * Callback trigger for visibility change.
     */
    public interface OnVisibilityChangedListener {

        void onVisibilityChanged(boolean visible);
    }

    public boolean isVisible() {
        return visible;
    }

}
