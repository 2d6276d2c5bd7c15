/*
 * Hosts HTML5 full-screen video and new windows for a WebView. onShowCustomView hides the web view
 * layout and adds the full-screen view to the parent container. onHideCustomView, also reached
 * through onHandleBackPressed, removes that view and shows the web view again. Both paths share
 * the stored layout, the callback and the isCustomViewShown flag, so a hide only acts after a
 * show. Page progress goes to the listener, and new windows become closable web views on the view
 * controller.
 */
package com.draratix.android.sdk.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

public class DraraTixWebChromeClient extends WebChromeClient
{
  private DraraTixBaseViewController viewController;
  private FrameLayout customViewLayout;
  private CustomViewCallback customViewCallback;
  private ViewGroup parentContainer;
  private RelativeLayout webViewLayout;
  private DraraTixBaseWebViewController.OfferWebListener progressListener;
  private View loadingProgressView;
  private Handler handler;
  private boolean isCustomViewShown = false;

  public DraraTixWebChromeClient(ViewGroup parentContainer, RelativeLayout webViewLayout, View loadingProgressView, Handler handler, DraraTixBaseWebViewController.OfferWebListener progressListener, DraraTixBaseViewController viewController)
  {
    Utils.assertRunningOnMainThread();
    this.parentContainer = parentContainer;
    this.webViewLayout = webViewLayout;
    this.loadingProgressView = loadingProgressView;
    this.handler = handler;
    this.progressListener = progressListener;
    this.viewController = viewController;
  }

  public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
  {
    Utils.assertRunningOnMainThread();
    if (view == null)
      return;
    // Assumes the platform passes a FrameLayout; any other View type throws ClassCastException
    // here.
    FrameLayout layout = (FrameLayout)view;
    this.isCustomViewShown = true;
    this.customViewLayout = layout;
    this.customViewCallback = callback;
    this.webViewLayout.setVisibility(View.INVISIBLE);
    // -1 is MATCH_PARENT, so the custom view fills the container in both directions.
    this.parentContainer.addView(this.customViewLayout, new ViewGroup.LayoutParams(-1, -1));
    this.handler.postDelayed(new Runnable()
    {
      public final void run()
      {
        DraraTixWebChromeClient.this.parentContainer.setVisibility(View.VISIBLE);
      }
    }
    , 300L);
  }

  public void onHideCustomView()
  {
    Utils.assertRunningOnMainThread();
    if (!this.isCustomViewShown)
      return;
    // The container is hidden before the view is removed, and the web view layout comes back 300
    // ms later, the same delay used on show.
    this.parentContainer.setVisibility(View.INVISIBLE);
    this.parentContainer.removeView(this.customViewLayout);
    this.handler.postDelayed(new Runnable()
    {
      public final void run()
      {
        DraraTixWebChromeClient.this.webViewLayout.setVisibility(View.VISIBLE);
      }
    }
    , 300L);
    // Chromium callbacks are not notified here
    if ((this.customViewCallback != null) && (!this.customViewCallback.getClass().getName().contains(".chromium.")))
      this.customViewCallback.onCustomViewHidden();
    // Clearing these makes a repeated hide call return at once.
    this.customViewCallback = null;
    this.isCustomViewShown = false;
  }

  public View getVideoLoadingProgressView()
  {
    Utils.assertRunningOnMainThread();
    if (this.loadingProgressView != null)
    {
      this.loadingProgressView.setVisibility(View.VISIBLE);
      return this.loadingProgressView;
    }
    return super.getVideoLoadingProgressView();
  }

  public void onProgressChanged(WebView view, int progress)
  {
    if (this.progressListener != null)
      this.progressListener.handleOnProgressChanged(view, progress);
  }

  public Bitmap getDefaultVideoPoster()
  {
    Bitmap poster = super.getDefaultVideoPoster();
    if (poster == null)
      poster = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    return poster;
  }

  public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message message)
  {
    // The closable web view must exist before notifyTransportOfWebView passes the message to it;
    // returning true tells WebView that a window is being created.
    this.viewController.addNewClosableWebView();
    this.viewController.getDraraTixWebViewWithClosableNavBar().notifyTransportOfWebView(message);
    return true;
  }

  /**
   * True means the back press ended full screen; false leaves the press to the caller.
   */
  public boolean onHandleBackPressed()
  {
    Utils.assertRunningOnMainThread();
    DraraTixLog.d("DraraTixWebChromeClient - onHandleBackPressed");
    if (this.isCustomViewShown)
    {
      onHideCustomView();
      return true;
    }
    return false;
  }
}
