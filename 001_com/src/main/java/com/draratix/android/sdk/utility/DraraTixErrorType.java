/*
 * Lists the error kinds the SDK reports, each carrying a human-readable message that stands in for
 * the constant name whenever the value is printed.
 */
package com.draratix.android.sdk.utility;

/**
 * DraraTixErrorType logs/ notifies the client of various events that occurs during execution of the DraraTix code.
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
    /**
     * BaseThreadPoolExecutor reports this type when a pooled task throws or its future fails,
     * putting the pool's thread name and the throwable in the error text.
     */
    HYPRErrorTypeThreadError("Threading Error"),
    HYPRErrorTypeSDKInternalError("SDK Internal Error"),
    HYPRErrorTypePostOfferQuestionsNotSupported("Post Offer Questions are not supported by the Android SDK"),
    HYPRErrorTypeJSONParsingFailure("There was an error parsing the JSON object");

    private final String message;
    DraraTixErrorType(String message) {
        this.message = message;
    }

    /**
     * Because toString returns the message, concatenating or logging a constant shows "Threading
     * Error" rather than "HYPRErrorTypeThreadError". Being final, it cannot be overridden by a
     * constant-specific body, so every constant prints its message.
     */
    @Override
    public final String toString() {
        return message;
    }
}
