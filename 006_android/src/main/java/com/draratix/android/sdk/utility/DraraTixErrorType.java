/*
 * Error categories that each carry a fixed human-readable message. toString returns that message
 * instead of the constant name, so concatenating a value into a log or report yields the
 * description.
 */
package com.draratix.android.sdk.utility;

/**
 * DraraTix-specific error types.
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
     * Reported by BaseThreadPoolExecutor when a pooled task throws or its Future captured an
     * exception.
     */
    HYPRErrorTypeThreadError("Threading Error"),

    HYPRErrorTypeSDKInternalError("SDK Internal Error"),

    HYPRErrorTypePostOfferQuestionsNotSupported("Post Offer Questions are not supported by the Android SDK"),

    HYPRErrorTypeJSONParsingFailure("There was an error parsing the JSON object"),

    HYPRErrorTypeParsingStatusFailedWithNoData("VAST Parser's success status was failed and NSData length reported as zero"),

    HYPRErrorTypeWebTrafficEmptyResponse("WebTraffic offer contents JSON String returned empty"),

    HYPRErrorTypeShouldNeverHappen("This should NEVER happen.");

    /**
     * Set once per constant by the constructor and never changed.
     */
    private final String message;

    DraraTixErrorType(String message) {
        this.message = message;
    }

    /**
     * For example HYPRErrorTypeNotConnected prints as "Device is not connected to the internet";
     * name() still gives the constant name, and valueOf matches that name, not the message.
     */
    @Override
    public final String toString() {
        return message;
    }
}
