/*
 * Declares the factory that builds each ad presentation piece for a user: web views, banners,
 * web-view models and overlay presenters. Most builders are tied to a placement name, and a
 * boolean flag can be set and cleared per placement name.
 */
package com.draratix.android.sdk.presentation;

import android.content.Context;

import com.draratix.android.sdk.banner.BannerContract;
import com.draratix.android.sdk.banner.BannerOptions;
import com.draratix.android.sdk.overlay.OverlayPresenter;
import com.draratix.android.sdk.overlay.OverlayView;
import com.draratix.android.sdk.webview.AdWebView;
import com.draratix.android.sdk.webview.WebViewModel;
import com.draratix.android.sdk.webview.WebViewUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility for creating the different presentation modals within the DraraTix SDK.
 */
public interface PresentationFactory {

    /**
     * Pairs with clearPlacementFlag for the same placement name.
     */
    void setPlacementFlag(@NotNull String placementName, boolean flag);

    void clearPlacementFlag(@NotNull String placementName);

    @NotNull
    AdWebView createWebView(@NotNull Context context, @NotNull String placementName, @NotNull String userId);

    /**
     * Unlike the other builders, this takes no placement name, only optional banner options and
     * the user id.
     */
    @NotNull
    BannerContract createBanner(@Nullable BannerOptions bannerOptions, @NotNull String userId);

    @NotNull
    WebViewModel createWebViewAd(@NotNull WebViewUtils webViewUtils, @NotNull String placementName, @NotNull String userId);

    /**
     * overlayView may be null, yet the returned presenter is always non-null.
     */
    @NotNull
    OverlayPresenter createOverlay(@Nullable OverlayView overlayView, @NotNull String placementName, @NotNull String userId);
}
