package com.draratix.android.sdk.fullscreen

import com.draratix.android.sdk.annotation.RetainMethodSignature

/**
 * Interface that defines operations for controlling
 * the behavior of the DraraTix fullscreen ad.
 */
interface FullscreenControls {

    /**
     * The annotation keeps the name and signature fixed; these methods are looked up by that
     * signature, so renaming them or changing their parameters breaks the lookup.
     */
    @RetainMethodSignature
    fun setForwardButtonEnabled(isEnabled: Boolean)

    /**
     * There is no default body, so every implementer has to supply this, as with
     * setForwardButtonEnabled. The methods below default to doing nothing.
     */
    @RetainMethodSignature
    fun setBackButtonEnabled(isEnabled: Boolean)

    /**
     * Overlay header for web traffic ads.
     *
     * @param pageCount The number of pages the header's page indicator shows.
     */
    @RetainMethodSignature
    fun showWebTrafficHeader(pageCount: Int) {}

    /**
     * Loads the web traffic page.
     */
    @RetainMethodSignature
    fun loadWebTrafficPage(url: String, pageIndex: Int, userAgent: String?) {}

    /**
     * Loads the Thank You page for web traffic ads.
     */
    @RetainMethodSignature
    fun loadThankYouPage(url: String) {}

    /**
     * Configures whether the thank you page should be skipped.
     *
     * @param skip `true` if the thank you page should be skipped, `false` otherwise.
     */
    @RetainMethodSignature
    fun skipThankYouPage(skip: Boolean) {}

    /**
     * Signal to the NavBar that it should show the Next button.
     */
    @RetainMethodSignature
    fun showNextButton() {}

    /**
     * Signal to the NavBar that it should show the Finish button.
     */
    @RetainMethodSignature
    fun showFinishButton() {}

    /**
     * Start count down timer.
     */
    @RetainMethodSignature
    fun startCountDownTimer(seconds: Int) {}

    /**
     * Pause count down timer.
     */
    @RetainMethodSignature
    fun pauseCountDownTimer() {}

    /**
     * Resume count down timer.
     */
    @RetainMethodSignature
    fun resumeCountDownTimer() {}
}
