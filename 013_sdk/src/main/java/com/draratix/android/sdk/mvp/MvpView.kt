package com.draratix.android.sdk.mvp

/**
 * A view of the model-view-presenter pattern: it holds the presenter it reports its user events to.
 */
interface MvpView<P> {
    var presenter: P
}
