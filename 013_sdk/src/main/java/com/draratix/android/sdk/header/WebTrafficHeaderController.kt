package com.draratix.android.sdk.header

import com.draratix.android.sdk.activity.DraraTixWebTrafficViewController
import com.draratix.android.sdk.utility.DraraTixColor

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
    private val headerUIModel: WebTrafficHeader,
    private val webTrafficHeaderView: WebTrafficHeaderFragment,
    showCloseButton: Boolean,
    private val navigationPresenter: DraraTixWebTrafficViewController
) : WebTrafficHeaderPresenter {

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
                DraraTixColor.parseHexColor(
                    headerUIModel.closeButtonColor
                )
            )
        }

        webTrafficHeaderView.setBackgroundColor(
            DraraTixColor.parseHexColor(
                headerUIModel.bgColor
            )
        )

        webTrafficHeaderView.setMinHeight(headerUIModel.minimumHeaderHeight)
    }
}
