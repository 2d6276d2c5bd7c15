/*
 * Has the JS engine show a fullscreen ad, passing the placement name as a quoted argument.
 */
package com.draratix.android.sdk.core

import com.draratix.android.sdk.placement.PlacementImpl

internal fun DraraTixController.showFullscreenAd(placement: PlacementImpl) = with(applicationModule) {
    jsEngine.evaluate(
        "HYPRPresentationController.showFullscreenAd('${placement.name}');"
    )
}
