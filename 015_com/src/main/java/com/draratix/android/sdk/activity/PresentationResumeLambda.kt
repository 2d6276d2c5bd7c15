package com.draratix.android.sdk.activity

/**
 * Lambda class that ends the presentation of the given scope
 *
 * @constructor Creates an instance of [PresentationResumeLambda]
 */
class PresentationResumeLambda(private val scope: RequiredInformationCoroutineScope) {
    /**
     * Invoking this asks the scope's listener to end the current presentation.
     */
    suspend operator fun invoke() { scope.activityResultListener.endPresentation() }
}
