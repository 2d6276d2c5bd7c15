package com.draratix.android.sdk.banner

import androidx.annotation.Keep

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.BrowserNativeInterface

/**
 * Keep and RetainMethodSignature keep these declarations under their declared names and signatures
 * when the code is shrunk, so callers that reach them by name still find them.
 */
@Keep
interface BannerNativeInterface : BrowserNativeInterface {
    @RetainMethodSignature
    fun loadAdSuccess()

    @RetainMethodSignature
    fun loadAdFailed(error: String)

    @RetainMethodSignature
    fun onAdClicked()

    @RetainMethodSignature
    fun storePicture(url: String)

    /**
     * Create a calendar event with the given data.
     *
     * @param data the calendar event data
     */
    @RetainMethodSignature
    fun createCalendarEvent(data: String)

    /**
     * Open the given URL outside of the application.
     *
     * @param url the URL to open
     */
    @RetainMethodSignature
    fun openOutsideApplication(url: String)

    /**
     * Both values are passed through as given; this interface applies no range checks to the rate
     * or the threshold.
     */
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
     * The inherited browser methods are overridden only to carry RetainMethodSignature on this
     * interface as well.
     */
    @RetainMethodSignature
    override fun showPlatformBrowser(url: String)

    @RetainMethodSignature
    override fun showDraraTixBrowser(viewModelIdentifier: String)

    @RetainMethodSignature
    override fun draraTixBrowserClosed()
}
