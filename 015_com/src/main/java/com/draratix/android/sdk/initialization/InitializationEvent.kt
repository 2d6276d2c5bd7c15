package com.draratix.android.sdk.initialization

/**
 * An initialization event
 */
sealed class InitializationEvent {
    /**
     * A failure occurred in the init layer
     *
     * @param error the error message
     */
    class InitializationFailure(error: String) : InitializationEvent()

    /**
     * A 406 NotAcceptable error has been received
     */
    object NotAcceptable : InitializationEvent()

    /**
     * The server has returned new placementJson
     *
     * @property placementJSON the placementsJson
     */
    class PlacementsReceived(val placementJSON: String) : InitializationEvent()

    /**
     * The server told us there is newer javascript.
     *
     * @property coreJSURL a link to the latest javascript
     * @param jsVersion the new version of the javascript
     */
    class JavascriptUpdate(val coreJSURL: String, jsVersion: Int, val version: Int) : InitializationEvent()
}
