package com.draratix.android.sdk.header

import com.draratix.android.sdk.activity.DraraTixWebTrafficViewController
import android.view.View
import com.draratix.android.sdk.utility.DisplayUtils

/**
 * Class managing the WebTrafficHeader fragment
 *
 * @param headerUIModel Data model for the header UI
 * @param webTrafficHeaderView fragment
 * @param showCloseButton true if close button should be shown on header
 * @param navigationPresenter Coordinates interaction between header and navigation UI
 *
 * @property headerUIModel see [headerUIModel]
 * @property navigationPresenter see [navigationPresenter]
 * @property webTrafficHeaderView see [webTrafficHeaderView]
 */
internal class WebTrafficHeaderController(
    internal val headerUIModel: WebTrafficHeader,
    internal val webTrafficHeaderView: WebTrafficHeaderFragment,
    showCloseButton: Boolean,
    private val navigationPresenter: DraraTixWebTrafficViewController
) : HeaderPresenter by WebTrafficHeaderPresenter(headerUIModel, webTrafficHeaderView, showCloseButton, navigationPresenter) {
    internal val view get() = webTrafficHeaderView
    internal val headerModel get() = headerUIModel


    /**
     * Registers itself as the fragment's presenter first, then applies the close button,
     * background color and minimum height from the model once, at construction.
     */
    init {
        webTrafficHeaderView.presenter = this

        // The close button is only shown when asked for; closeButtonColor is parsed only in that
        // case.
        if (showCloseButton) {
            webTrafficHeaderView.showCloseButton(
                DisplayUtils.parseHexColor(
                    headerUIModel.closeButtonColor
                )
            )
        }

        webTrafficHeaderView.setBackgroundColor(
            DisplayUtils.parseHexColor(
                headerUIModel.bgColor
            )
        )

        webTrafficHeaderView.setMinHeight(headerUIModel.minimumHeaderHeight)
    }

    /** Shows or hides the header fragment's view. */
    fun presentHeader(presented: Boolean) {
        webTrafficHeaderView.view?.visibility = if (presented) View.VISIBLE else View.GONE
    }
}
