package com.draratix.android.sdk.presentation

/**
 * Interface for callbacks between Presentation and [DraraTixOfferViewerActivity] and
 * [DraraTixRequiredInformationActivity]
 */
interface ActivityResultListener {
    /**
     * wasCompleted is true only when the user completed the offer.
     */
    fun onAdDismissed(wasCompleted: Boolean)
    fun onAdRewarded()
    fun requiredInfoPresentationCancelled()
    /**
     * The parameter holds the form input as a JSON string.
     */
    fun requiredInfoPresentationCompletedWithParams(requiredInfoParams: String)
}
