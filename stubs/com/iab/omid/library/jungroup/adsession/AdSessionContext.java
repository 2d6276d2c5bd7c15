// Stand-in for the Open Measurement SDK's AdSessionContext (com.iab.omid.library.<x>.adsession), which is not
// served: only the members the SDK calls. Holds the partner and the web view a session measures.
package com.iab.omid.library.jungroup.adsession;

import android.webkit.WebView;

public final class AdSessionContext {
    final Partner partner;
    final WebView webView;

    private AdSessionContext(Partner partner, WebView webView) {
        this.partner = partner;
        this.webView = webView;
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView,
            String contentUrl, String customReferenceData) {
        if (partner == null || webView == null) throw new IllegalArgumentException("Partner and web view are required");
        return new AdSessionContext(partner, webView);
    }
}
