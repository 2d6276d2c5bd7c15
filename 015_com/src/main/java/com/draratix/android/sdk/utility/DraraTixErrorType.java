/*
 * Lists the SDK's error kinds, each bound to a fixed human-readable message. The message is stored
 * once per constant when the enum class initialises. toString returns that message, so logging or
 * concatenating a constant shows the message text, while name() still yields the constant's
 * identifier. Callers such as createSpriteSheetDrawable pass a constant to the client error
 * controller together with their own detail text.
 */
package com.draratix.android.sdk.utility;

/**
 * List of error types
 */
public enum DraraTixErrorType {
    HYPRErrorTypeSystemError("System Error"),
    HYPRErrorTypeNotConnected("Device is not connected to the internet"),
    HYPRErrorTypeFailureToLoad("Could not load from the API"),
    HYPRErrorTypeFailureToLoadImage("Could not load image from the specified URL"),
    HYPRErrorTypeMissingImageParameterError("Image URL is required to download an image"),
    HYPRErrorTypeUserOptedOutOfSplashView("User has opted out of splashscreens"),
    HYPRErrorTypeControlNotAvailable("Control being requested is not available"),
    HYPRErrorTypeVastAssetDownloadError("Error while downloading VAST asset"),
    HYPRErrorTypeVastPreloadResponseError("Error while reading preload response"),
    HYPRErrorTypeVastDownloadingVastTagError("Error while downloading VAST tag"),
    HYPRErrorTypeVastParsingVastTagError("Error while parsing VAST tag"),
    HYPRErrorTypeVastCachingVastTagError("Error while caching VAST tag"),
    HYPRErrorTypeVastCachingAssetError("Error while caching VAST asset"),
    HYPRErrorTypeVastPlayerError("Error occurred while playing a VAST video"),
    HYPRErrorTypeUnspecified("Unspecified Error Type"),
    HYPRErrorTypeLocationNotFound("Location could not be identified"),
    HYPRErrorTypeThreadError("Threading Error"),
    HYPRErrorTypeSDKInternalError("SDK Internal Error"),
    HYPRErrorTypePostOfferQuestionsNotSupported("Post Ad Questions are not supported by the Android SDK"),
    HYPRErrorTypeJSONParsingFailure("There was an error parsing the JSON object"),
    HYPRErrorTypeParsingStatusFailedWithNoData("VAST Parser's success status was failed and NSData length reported as zero"),
    HYPRErrorTypeWebTrafficEmptyResponse("WebTraffic offer contents JSON String returned empty"),
    HYPRErrorTypeShouldNeverHappen("This should NEVER happen."),
    HYPRErrorTypeJsonValidation("JSON validation error."),
    HYPRErrorCollectionTypeJavaScriptEvaluation("Error while evaluating shared javascript."),
    HYPRErrorAdDisplay("Error while viewing an offer."),
    HYPRErrorExitingAd("Ad was exited unintentionally."),
    HYPRErrorInvalidEndpoint("Invalid endpoint send from server.");

    /**
     * Human-readable text for the constant; it is final, so each constant's message is fixed for
     * the life of the process.
     */
    private final String message;

    /**
     * Runs once per constant when the enum initialises; the parameter receives the message text
     * despite its name.
     */
    DraraTixErrorType(final String errorType) {
        this.message = errorType;
    }


    /**
     * Returns the message, so printing HYPRErrorTypeSystemError gives "System Error" rather than
     * the identifier; final stops any constant body from overriding it.
     */
    @Override
    public final String toString() {
        return this.message;
    }
}
