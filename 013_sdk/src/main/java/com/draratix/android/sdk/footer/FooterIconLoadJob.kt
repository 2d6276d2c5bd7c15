/*
 * Fetches the icon's portrait URL through the presenter's image cache and shows it in the footer
 * view's first icon slot; any other result is only logged.
 */
package com.draratix.android.sdk.footer

import android.graphics.Bitmap
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.ResultValue

internal class FooterIconLoadJob(private val presenter: FooterPresenter, private val config: FooterIconInfo) {
    suspend fun run() {
        val icon =
            presenter.imageCacheManager.loadImage(config.portraitUrl)
        when (icon) {
            is ResultValue<*> -> {
                // Width and height are handed on in dp exactly as read from the config.
                presenter.footerView.setIcon1(icon.value as Bitmap, config.width, config.height)
            }
            else -> {
                DraraTixLog.e("FooterPresenter", "Unable to load footer icon1.")
            }
        }
    }

}
