/*
 * Updates the header view with the given page index, drawn in the header's parsed page indicator
 * color, and sets the title text from the same header.
 */
package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DisplayUtils
import kotlinx.coroutines.CoroutineScope

internal class WebTrafficPageCountLambda(private val controller: DraraTixWebTrafficViewController, private val pageIndex: Int) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val webTrafficHeaderPresenter = controller.webTrafficHeaderPresenter
        val index = pageIndex
        val webTrafficHeaderView = webTrafficHeaderPresenter.view
        val header = webTrafficHeaderPresenter.header
        webTrafficHeaderView.setPageCount(index, DisplayUtils.parseColor(header.pageIndicatorColor))
        // The title is set again from the header on every page update.
        webTrafficHeaderView.setTitleText(header.titleText)
    }
}
