package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DisplayUtils

/**
 * Update the page count and title text of the header view.
 * @param controller The controller to update the page count for.
 * @param pageCount The number of pages the header's page indicator shows.
 */

internal class PageCountUpdater(private val controller: DraraTixWebTrafficViewController, private val pageCount: Int) {
    /**
     * Sets the page count and then the title, both read from the header model on each call.
     */
    fun run() {
        val presenter = controller.webTrafficHeaderPresenter
        // pageCount is passed through unchanged; the indicator color is parsed from its string
        // form each time.
        presenter.view.setPageCount(pageCount, DisplayUtils.parseHexColor(presenter.headerModel.pageIndicatorColor))
        presenter.view.setTitleText(presenter.headerModel.titleText)
    }
}
