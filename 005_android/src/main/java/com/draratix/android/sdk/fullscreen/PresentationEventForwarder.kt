/*
 * Adapts a ViewModelBridge to the FullScreenController interface without keeping any state of its
 * own. Property reads become evaluateProperty lookups by name, cast to the expected type on every
 * access. UI callbacks become publishEvent calls that carry an event name plus either null or a
 * small map payload. attachScope and destroy pass straight through to the bridge.
 */
package com.draratix.android.sdk.fullscreen

import com.draratix.android.sdk.presentation.ViewModelBridge
import com.draratix.android.sdk.utility.PermissionResult
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class PresentationEventForwarder(
    private val presentation: ViewModelBridge
) : FullScreenController{

    /**
     * A null property stays null; a value that is not a String throws ClassCastException.
     */
    override val thankYouUrl: String?
        get() = presentation.evaluateProperty("thankYouUrl") as String?

    override val isPayoutComplete: Boolean
        get() = presentation.evaluateProperty("payoutComplete") as? Boolean ?: false

    /**
     * Unlike isPayoutComplete, which falls back to false through a safe cast, this plain cast
     * throws when the property is null or not a Boolean. The same holds for isClosable.
     */
    override val isAdCompleted: Boolean
        get() = presentation.evaluateProperty("adCompleted") as Boolean

    override val isClosable: Boolean
        get() = presentation.evaluateProperty("closable") as Boolean

    /**
     * Returns the view model's name rather than a value read through evaluateProperty.
     */
    override val baseUrl: String
        get() = presentation.getViewModelName()

    /**
     * The parameter is typed Any, but only a CoroutineScope is accepted; anything else throws
     * before the bridge is touched.
     */
    override fun attachScope(scope: Any) {
        presentation.setPresenter(scope as CoroutineScope)
    }



    override fun destroy() {
        presentation.destroy()
    }

    override fun onWebTrafficPageMinTimeComplete() {
        presentation.publishEvent("webTrafficPageMinTimeComplete", null)
    }

    override fun onDidTapNext() {
        presentation.publishEvent("didTapNext", null)
    }

    override fun onDidTapFinish() {
        presentation.publishEvent("didTapFinish", null)
    }

    override fun onDidTapClose() {
        presentation.publishEvent("didTapClose", null)
    }

    override fun imageCaptured(encodedImage: String?) {
        // A null image is sent as an empty string, so the url entry is always a String.
        presentation.publishEvent("imageCaptured", mapOf("url" to (encodedImage ?: "")))
    }

    override fun restoreState() {
        presentation.publishEvent("restoreState", null)
    }

    override fun onCancelDialogExitPressed() {
        presentation.publishEvent("cancelDialogExitPressed", null)
    }

    override fun onNativeClosePressed() {
        presentation.publishEvent("nativeClosePressed", null)
    }

    override fun onErrorDialogOkPressed() {
        presentation.publishEvent("onErrorDialogOKPressed", null)
    }

    override fun onBackButtonPressed() {
        presentation.publishEvent("onBackButtonPressed", null)
    }

    override fun onInternetLossDetected() {
        presentation.publishEvent("internetLossDetected", null)
    }

    override fun onWindowOpenAttempt(uri: String?) {
        // Here the uri is passed as given, so the url entry may be null.
        presentation.publishEvent("windowOpenAttempt", mapOf("url" to uri))
    }

    override fun onNavBarButtonTapped(buttonIndex: Int) {
        presentation.publishEvent("onNavBarButtonTapped", mapOf("index" to buttonIndex))
    }

    override fun onContainerVisibleChange(visible: Boolean) {
        presentation.publishEvent("containerVisibleChange", mapOf("visible" to visible))
    }

    override fun onContainerSizeChange(
        width: Int,
        height: Int
    ) {
        presentation.publishEvent("containerSizeChange", mapOf("width" to width, "height" to height))
    }

    override fun onClose() {
        presentation.publishEvent("onClose", null)
    }

    override fun clearBrowserRequest() {
        presentation.publishEvent("clearBrowserRequest", null)
    }

    override fun onPermissionResponse(
        permissionResults: ArrayList<PermissionResult>,
        requestCode: Int
    ) {
        // Each result becomes one JSON object; for example, a granted permission p yields
        // {"permission":"p","granted":true}. An empty list yields an empty permissions list, and
        // requestCode travels separately as permissionId.
        val convertedResults = permissionResults.map {
            JSONObject().put("permission", it.permission).put("granted", it.granted)
        }
        presentation.publishEvent("permissionResponse", mapOf("permissions" to convertedResults, "permissionId" to requestCode))
    }
}
