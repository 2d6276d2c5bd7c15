// Stand-in for the ironSource mediation SDK's error value (the old SDK is not served): a code and
// a message, as ErrorBuilder makes them.
package com.ironsource.mediationsdk.utils;

public class IronSourceError {

    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
