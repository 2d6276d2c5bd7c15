/*
 * Declares the native callbacks for a banner: load results, clicks, picture, calendar and
 * outside-app actions, visibility tracking, OM sessions and impressions.
 */
package com.draratix.android.sdk.banner

import androidx.annotation.Keep
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.BrowserCallbacks

@Keep
internal interface BannerNativeInterface : BrowserCallbacks {
    @RetainMethodSignature
    fun loadAdSuccess()

    @RetainMethodSignature
    fun loadAdFailed(error: String)

    @RetainMethodSignature
    fun onAdClicked()


    @RetainMethodSignature
    fun storePicture(url: String)

    @RetainMethodSignature
    fun createCalendarEvent(data: String)

    @RetainMethodSignature
    fun openOutsideApplication(data: String)

    @RetainMethodSignature
    fun startVisibilityTracking(rate: Long, opacityThresholdPercent: Int)

    @RetainMethodSignature
    fun stopVisibilityTracking()

    @RetainMethodSignature
    fun startOMSession()

    @RetainMethodSignature
    fun finishOMSession()

    @RetainMethodSignature
    fun adImpression()

    /**
     * The three BrowserCallbacks members are redeclared here so that they carry
     * RetainMethodSignature like the banner methods.
     */
    @RetainMethodSignature
    override fun draraTixBrowserClosed()

    @RetainMethodSignature
    override fun showDraraTixBrowser(data: String)

    @RetainMethodSignature
    override fun showPlatformBrowser(url: String)
}
