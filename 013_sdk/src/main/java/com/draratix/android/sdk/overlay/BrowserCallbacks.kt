package com.draratix.android.sdk.overlay

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.ViewEvents

/**
 * Browser callbacks; the methods marked with RetainMethodSignature must keep their exact names and
 * parameter types.
 */
interface BrowserCallbacks : ViewEvents {

    /**
     * Show the draratix browser
     *
     * @param url the url to load in the browser
     */
    fun showDraraTixBrowser(url: String)

    /**
     * Show a platform browser
     *
     * @param url the url to load in the browser
     */
    fun showPlatformBrowser(url: String)

    /**
     * Signals that the draratix browser has been closed.
     */
    fun draraTixBrowserClosed()

    /**
     * Resolves a url
     *
     * @param url the url to be resolved
     */
    suspend fun resolveUrl(url: String)

    /**
     * Releases what the browser holds; do not use the callbacks after calling this.
     */
    fun release()

    @RetainMethodSignature
    override fun openShareSheet(data: String)

    @RetainMethodSignature
    override fun createCalendarEvent(data: String)

    @RetainMethodSignature
    override fun storePicture(url: String)

    @RetainMethodSignature
    override fun showToast(resourceId: Int)

    @RetainMethodSignature
    override fun openOutsideApplication(url: String)
}
