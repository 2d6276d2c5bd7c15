/*
 * A WebView subclass that keeps a flag for whether it is VISIBLE and tells one optional listener
 * only when that flag flips. It also applies a fixed set of WebSettings when
 * initializeWebViewSettings is called. The constructor does not apply those settings, so callers
 * must call that method themselves.
 */
package com.draratix.android.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class DraraTixWebView extends WebView {

    /**
     * Package-private, so code in this package assigns it directly. While it is null, changes are
     * still tracked but are not reported.
     */
    @Nullable OnVisibilityChangedListener visibilityListener;

    private boolean visible;

    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(boolean visible);
    }

    public DraraTixWebView(Context context) {
        super(context);
        // Seeds the flag from the starting visibility, so the first callback fires only on a real
        // change and not on the first layout.
        visible = getVisibility() == VISIBLE;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // INVISIBLE and GONE both count as not visible, so a switch between those two fires
        // nothing.
        boolean isVisible = visibility == VISIBLE;
        if (isVisible != visible) {
            visible = isVisible;
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(visible);
            }
        }
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Gestures still zoom even though the on-screen zoom buttons are hidden. The app cache lives
     * under the given context's cache directory.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initializeWebViewSettings(Context context) {
        getSettings().setJavaScriptEnabled(true);

        getSettings().setDomStorageEnabled(true);

        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);

        getSettings().setDisplayZoomControls(false);
        getSettings().setBuiltInZoomControls(true);

        getSettings().setSupportMultipleWindows(true);

        getSettings().setAppCacheEnabled(true);
        getSettings().setAppCachePath(context.getCacheDir().getAbsolutePath());

        getSettings().setMediaPlaybackRequiresUserGesture(false);

        // setMixedContentMode exists only from API 21, so older devices keep the platform's
        // default mixed-content handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }
}
