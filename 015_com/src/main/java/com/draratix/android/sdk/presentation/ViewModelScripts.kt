package com.draratix.android.sdk.presentation

import com.draratix.android.sdk.core.js.JsEngine

/**
 * builds the JS script to bind or create a view model of the presentation layer
 */
internal fun buildViewModelCall(viewModel: String, placementName: String) =
    "$viewModel('$placementName');"

/**
 * builds the JS script that binds a web view view model to a base ad view model
 */
internal fun buildBindWebViewScript(
    placementName: String,
    baseAdIdentifier: String,
    options: String?
): String {
    // Names and options are inserted unescaped inside single quotes; a blank or null options
    // becomes the JS value undefined.
    return "HYPRPresentationController.bindWebView('$placementName', '$baseAdIdentifier', ${
        if (options.isNullOrBlank()) "undefined" else "'$options'"
    });"
}

/**
 * Create a web view view model and associate it with a base ad view model.
 * @param placementName the name (id) of the placement
 * @param baseAdIdentifier the ad ID
 * @param options not used; the bind script is always built without options
 */
internal fun JsEngine.createWebViewModel(
    placementName: String,
    baseAdIdentifier: String = "",
    options: String? = null
): PresentationModel {
    // Options are always passed as null, so the script ends with undefined.
    return ViewModelBinding(
        this,
        ViewModelType.WEBVIEW_MODEL,
        buildBindWebViewScript(placementName, baseAdIdentifier, null),
        "HYPRPresentationController.destroyWebView"
    )
}

/**
 * create a BASE_AD view model for a fullscreen placement
 */
internal fun JsEngine.createFullscreenViewModel(placementName: String): PresentationModel {
    // Fullscreen and banner models share the base-ad destroy function and differ only in the bind
    // call.
    return ViewModelBinding(
        this,
        ViewModelType.BASE_AD_MODEL,
        buildViewModelCall(
            "HYPRPresentationController.bindFullscreenViewModel", placementName
        ),
        "HYPRPresentationController.destroyBaseViewModel"
    )
}

/**
 * create a BASE_AD view model for a banner placement
 */
internal fun JsEngine.createBannerViewModel(placementName: String): PresentationModel {
    return ViewModelBinding(
        this,
        ViewModelType.BASE_AD_MODEL,
        buildViewModelCall(
            "HYPRPresentationController.bindBannerViewModel", placementName
        ),
        "HYPRPresentationController.destroyBaseViewModel"
    )
}

/**
 * Create a view model of type [ViewModelType.BROWSER_VIEW_MODEL] bound to the given base ad.
 * @param baseAdId the ad ID
 */
internal fun JsEngine.createBrowserViewModel(baseAdId: String): PresentationModel {
    // Browser models are also destroyed with destroyBaseViewModel, not a browser-specific
    // function.
    return ViewModelBinding(
        this,
        ViewModelType.BROWSER_VIEW_MODEL,
        "HYPRPresentationController.bindBrowserViewModel('$baseAdId');",
        "HYPRPresentationController.destroyBaseViewModel"
    )
}
