package com.draratix.android.sdk.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

/**
 * The WebChromeClient manages full-screen custom views (such as video playback), file
 * chooser requests and new window requests coming from the web view.
 */
public class DraraTixWebChromeClient extends WebChromeClient {
    // Properties of DraraTixWebChromeClient

    private boolean customViewShown = false;
    private ViewGroup videoContainer;
    private FrameLayout customViewLayout;
    private RelativeLayout nonVideoLayout;
    private CustomViewCallback customViewCallback;
    private View loadingView;
    private Handler uiHandler;
    /**
     * Package-visible and may stay null. In that case every file chooser request is declined.
     */
    FileChooserHandler fileChooserHandler;

    /**
     * Listener for webView traffic
     */
    private DraraTixBaseWebViewController.WebViewListener trafficListener;
    private DraraTixBaseViewController baseViewController;

    public DraraTixWebChromeClient(
            ViewGroup videoView,
            RelativeLayout nonVideoView,
            View loadingView,
            Handler handler,
            DraraTixBaseWebViewController.WebViewListener draraTixWebTrafficListener,
            DraraTixBaseViewController baseViewController) {
        // Must be built on the main thread, like the custom-view callbacks below.
        Utils.assertRunningOnMainThread();
        videoContainer = videoView;
        nonVideoLayout = nonVideoView;
        this.loadingView = loadingView;
        uiHandler = handler;
        this.trafficListener = draraTixWebTrafficListener;
        this.baseViewController = baseViewController;
    }

    /**
     * Shows the custom view in the video container and hides the non-video layout.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        Utils.assertRunningOnMainThread();
        if (null != view) {
            FrameLayout frameLayout = (FrameLayout) view;
            customViewShown = true;
            customViewLayout = frameLayout;
            customViewCallback = callback;
            nonVideoLayout.setVisibility(View.INVISIBLE);
            videoContainer.addView(customViewLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The container becomes visible 300 ms after the non-video layout is hidden.
            // onHideCustomView reverses this with the same delay.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    videoContainer.setVisibility(View.VISIBLE);
                }
            }, 300);
        }
    }

    /**
     * Removes the custom view and shows the non-video layout again.
     */
    @Override
    public void onHideCustomView() {
        Utils.assertRunningOnMainThread();
        // Does nothing unless a custom view is shown, so a second call has no effect.
        if (customViewShown) {
            videoContainer.setVisibility(View.INVISIBLE);
            videoContainer.removeView(customViewLayout);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    nonVideoLayout.setVisibility(View.VISIBLE);
                }
            }, 300);

            // Callbacks whose class name contains ".chromium." are not notified. The callback is
            // cleared either way.
            if (customViewCallback != null && !customViewCallback.getClass().getName().contains(".chromium.")) {
                customViewCallback.onCustomViewHidden();
            }
            customViewCallback = null;
            customViewShown = false;
        }
    }

    /**
     * Sets the progress spinner when loading video into the custom view.
     *
     * @return loadingView view to show while video is loading.
     */
    @Override
    public View getVideoLoadingProgressView() {
        Utils.assertRunningOnMainThread();
        // Falls back to the platform default when no loading view was given.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        } else {
            return super.getVideoLoadingProgressView();
        }
    }

    /**
     * Report progress of loaded page in WebView
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (null != trafficListener) {
            trafficListener.handleOnProgressChanged(view, newProgress);
        }
    }

    /**
     * Returns an empty bitmap when no default poster is available.
     *
     * @return the default poster or a newly created empty bitmap
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        Bitmap bitmap = super.getDefaultVideoPoster();
        // A null default poster is replaced by a blank 10x10 ARGB_8888 bitmap.
        if (null == bitmap) {
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

    /**
     * handle onCreateWindow from the webView
     *
     * @return true
     */
    @Override
    public boolean onCreateWindow(final WebView view, final boolean isDialog, final boolean isUserGesture, final Message resultMsg) {
        DraraTixLog.d("onCreateWindow called from DraraTixWebChromeClient");

        // Every new-window request, dialog or not, opens a closable web view that receives
        // resultMsg. Returning true tells WebView a window was created.
        baseViewController.addNewClosableWebView();
        baseViewController.closableWebView.notifyTransportOfWebView(resultMsg);
        return true;
    }

    /**
     * called when a file chooser is launched
     *
     * @return true if the request could be handled, false if not
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true means the handler owns filePathCallback and must deliver a value. false
        // lets WebView cancel the request.
        if (fileChooserHandler != null && fileChooserHandler.handleFileChooser(filePathCallback)) {
            return true;
        }
        return false;
    }

    /**
     * Handles back for custom views like full screen video.
     *
     * @return true if a custom view was hidden
     */
    public boolean onHandleBackPressed() {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("DraraTixWebChromeClient - onHandleBackPressed");
        // Back first closes a shown custom view. false lets the caller handle back normally.
        if (customViewShown) {
            onHideCustomView();
            return true;
        }
        // otherwise return false
        return false;
    }

    interface FileChooserHandler {
        boolean handleFileChooser(ValueCallback<Uri[]> filePathCallback);
    }
}
