/*
 * Lists the error categories the SDK can report, each paired with a human-readable message. The
 * BaseThreadPoolExecutor in this package passes HYPRErrorTypeThreadError to sendClientError when a
 * pool task fails.
 */
package com.draratix.android.sdk.utility;

/**
 * List of Errors that can occur in DraraTix sdk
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
    HYPRErrorTypePostOfferQuestionsNotSupported("Post Offer Questions are not supported by the Android SDK"),
    HYPRErrorTypeJSONParsingFailure("There was an error parsing the JSON object"),
    HYPRErrorTypeParsingStatusFailedWithNoData("VAST Parser's success status was failed and NSData length reported as zero"),
    HYPRErrorTypeWebTrafficEmptyResponse("WebTraffic offer contents JSON String returned empty"),
    HYPRErrorTypeShouldNeverHappen("This should NEVER happen.");

    /**
     * Set once per constant by the constructor; it is the only state a constant holds.
     */
    private final String errorMessage;

    /**
     * Enum constructors are implicitly private, so the constants listed above are the only
     * instances.
     */
    DraraTixErrorType(String s) {
        errorMessage = s;
    }

    /**
     * Returns the message rather than the constant's name, so printing or concatenating a constant
     * yields text such as "Threading Error"; name() still gives the identifier.
     */
    public final String toString() {
        return errorMessage;
    }
}
