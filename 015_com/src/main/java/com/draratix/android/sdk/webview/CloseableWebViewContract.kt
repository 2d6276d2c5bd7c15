/*
 * Declares web view contracts: parent callbacks for show and hide, plus a view typed to its
 * presenter.
 */
package com.draratix.android.sdk.webview

import shared.common.core.mvp.view.BaseView
import androidx.annotation.Keep

@Keep
interface CloseableWebViewContract {

    @Keep
    interface ParentPresenter {
        fun onWebViewShown()
        fun onWebViewHidden()
    }

    interface CloseableWebViewView : BaseView<CloseableWebViewPresenter>

    /**
     * Declares no members; it serves as the type argument of the view's BaseView.
     */
    interface CloseableWebViewPresenter
}
