package com.draratix.android.sdk.utility;

/**
 * The Error type.
 *
 */
public enum ErrorType {

     /**
      * Hypr client could not be loaded from the API.
      */
     HYPRErrorTypeFailureToLoad("Could not load from the API"),

     /**
      * Hypr client VAST player error.
      */
     HYPRErrorTypeVastPlayerError("Error occurred while playing a VAST video"),

     /**
      * Hypr client SDK internal error.
      */
     HYPRErrorTypeSDKInternalError("SDK Internal Error"),

     /**
      * Hypr client JSON parsing error.
      */
     HYPRErrorTypeJSONParsingFailure("There was an error parsing the JSON object"),

     /**
      * Hypr client generic error.
      */
     HYPRErrorTypeShouldNeverHappen("This should NEVER happen."),

     /**
      * Hypr client ad display error.
      */
     HYPRErrorAdDisplay("Error while viewing an offer."),

     /**
      * Hypr client exit ad error.
      */
     HYPRErrorExitingAd("Ad was exited unintentionally."),

     /**
      * Hypr client cache journal error.
      */
     HYPRErrorTypeCacheJournal("There was an error with the cache journal"),

     /**
      * Hypr invalid endpoint from server.
      */
     HYPRErrorInvalidEndpoint("Invalid endpoint send from server.");


     /**
      * The message is stored so that toString() can return it; it is not the constant's name.
      */
     ErrorType(final String errorMessage) {
          errorMessage_ = errorMessage;
     }

     /**
      * toString() returns the human-readable message, not the enum name, so use name() when the
      * identifier is needed.
      */
     @Override
     public final String toString() {
          return errorMessage_;
     }

     public final String errorMessage_;
}
