package com.draratix.android.sdk.activity

/**
 * Notify the presenter that a trigger events has occurred.
 */
internal val DraraTixBaseViewController.triggerPresenter: suspend () -> Unit
    get() = {
        presenter.trigger()
    }
