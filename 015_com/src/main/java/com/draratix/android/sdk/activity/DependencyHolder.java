/*
 * Keeps the objects that one offer display shares (offer holder, web view, its client, the two
 * JavaScript bridges, the handler and helper services) in a single eagerly built instance reached
 * through getInstance. Several getters create their object on the first call and return that same
 * object afterwards, so every caller sees one shared web view, client, bridge and handler until
 * resetInstanceFields drops them. The setters let other code place its own instance before that
 * first call. The reset clears the per-view objects but keeps the offer holder, handler,
 * ApiHelper, CacheManager, preload manager and the MRAID bridge object.
 */
package com.draratix.android.sdk.activity;

import android.content.Context;

import com.draratix.android.sdk.ApiHelper;
import com.draratix.android.sdk.CacheManager;
import com.draratix.android.sdk.DraraTixOfferHolder;
import com.draratix.android.sdk.MraidPreloadManager;
import com.draratix.android.sdk.graphics.DraraTixWebViewWithClosableNavBar;
import com.draratix.android.sdk.utility.MraidJSInterface;
import com.draratix.android.sdk.utility.OfferJSInterface;

/**
 * Helper class to keep track of all the global variables related to
 * processing an DraraTix offer.
 */
public class DependencyHolder {

    private static DependencyHolder instance = new DependencyHolder();

    public static DependencyHolder getInstance() {
        return instance;
    }

    private DraraTixOfferHolder offerHolder;
    /**
     * These three fields are package-private, so code in this package reads and writes them
     * directly rather than through accessors. Only webViewWithNavBar is cleared by
     * resetInstanceFields.
     */
    DraraTixWebViewWithClosableNavBar webViewWithNavBar;
    ApiHelper apiHelper;
    CacheManager cacheManager;

    private OfferViewerHandler handler;
    private DraraTixWebView webView;
    private MraidPreloadManager mraidPreloadManager;
    private OfferJSInterface offerJSInterface;
    private MraidJSInterface mraidJSInterface;
    private DraraTixWebViewClient webViewClient;

    public DraraTixOfferHolder getDraraTixOfferHolder() {
        return offerHolder;
    }

    public void setDraraTixOfferHolder(DraraTixOfferHolder offerHolder) {
        this.offerHolder = offerHolder;
    }

    public void setWebViewClient(DraraTixWebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    final DraraTixWebViewClient getWebViewClient(){
        if (webViewClient == null) {
            webViewClient = new DraraTixWebViewClient();
        }
        return webViewClient;
    }


    public void setMraidPreloadManager(MraidPreloadManager mraidPreloadManager) {
        this.mraidPreloadManager = mraidPreloadManager;
    }

    public void setApiHelper(ApiHelper apiHelper) {
        this.apiHelper = apiHelper;
    }

    public void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }


    public void setOfferJSInterface(OfferJSInterface offerJSInterface) {
        this.offerJSInterface = offerJSInterface;
    }

    public OfferJSInterface getOfferJSInterface() {
        if (offerJSInterface == null) {
            offerJSInterface = new OfferJSInterface();
        }
        return offerJSInterface;
    }

    public MraidJSInterface getMraidJSInterface() {
        if (mraidJSInterface == null) {
            mraidJSInterface = new MraidJSInterface();
        }
        return mraidJSInterface;
    }

    /**
     * The context is used only when no view is cached. Later calls return the first view, even
     * when given another context, until resetInstanceFields sets it to null.
     */
    public DraraTixWebView getWebView(Context context) {
        if (webView == null) {
            webView = new DraraTixWebView(context);
        }
        return webView;
    }

    public MraidPreloadManager getMraidPreloadManager() {
        return mraidPreloadManager;
    }

    public OfferViewerHandler getHandler() {
        if (handler == null) {
            handler = new OfferViewerHandler();
        }
        return handler;
    }

    public void setHandler(OfferViewerHandler handler) {
        this.handler = handler;
    }

    public void resetInstanceFields() {
        this.webView = null;
        this.offerJSInterface = null;
        // The MRAID bridge survives the reset, so only its listener is detached. The next
        // getMraidJSInterface call returns this same object.
        if (mraidJSInterface != null) {
            this.mraidJSInterface.setOnMraidEventListener(null);
        }
        this.webViewClient = null;
        this.webViewWithNavBar = null;
    }
}
