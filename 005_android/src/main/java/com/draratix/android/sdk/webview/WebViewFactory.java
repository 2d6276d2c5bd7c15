package com.draratix.android.sdk.webview;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.draratix.android.R;

public abstract class WebViewFactory {
    /**
     * Creates a fully configured WebView.
     *
     * @param context - the context to load the WebView with.
     *
     * @return a newly created [WebView]
     */
    public static final WebView createWebView(Context context) {
        WebView webView = new WebView(context);
        webView.setId(R.id.draratix_webview);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some insecure subresources load on secure pages. Third-party
            // cookies must be allowed per WebView from API 21 onward.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            // Before API 21 only the global cookie switch exists.
            CookieManager.getInstance().setAcceptCookie(true);
        }

        return webView;
    }
}
