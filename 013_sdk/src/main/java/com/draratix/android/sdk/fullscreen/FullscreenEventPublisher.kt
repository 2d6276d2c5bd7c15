/*
 * Translates the fullscreen ad's callbacks into named events on a ViewModelBridge, and reads the
 * ad's state back from that same bridge. Each user action or lifecycle signal becomes one
 * publishEvent call with a fixed event name and either no payload or a small map of arguments.
 * Each state getter calls evaluateProperty with a property name and casts the result. The bridge
 * is the only state the class holds, and nothing is cached, so every property read asks the bridge
 * again.
 */
package com.draratix.android.sdk.fullscreen

import com.draratix.android.sdk.presentation.ViewModelBridge
import com.draratix.android.sdk.utility.PermissionResult
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Forwards fullscreen events to the supplied [eventPublisher].
 */
internal class FullscreenEventPublisher(private val eventPublisher: ViewModelBridge) : FullscreenEvents {
    override fun onWebTrafficPageMinTimeComplete() {
        eventPublisher.publishEvent("webTrafficPageMinTimeComplete", null)
    }

    override fun onNextTapped() {
        eventPublisher.publishEvent("didTapNext", null)
    }

    override fun onFinishTapped() {
        eventPublisher.publishEvent("didTapFinish", null)
    }

    override fun onCloseTapped() {
        eventPublisher.publishEvent("didTapClose", null)
    }

    /**
     * A null url is sent as an empty string, so the payload always carries the url key.
     */
    override fun imageCaptured(url: String?) {
        eventPublisher.publishEvent("imageCaptured", mapOf("url" to (url ?: "")))
    }

    /**
     * This is read through on each access, so the identifier is whatever name the bridge reports
     * at that moment.
     */
    override val publisherIdentifier: String
        get() = eventPublisher.viewModelName

    /**
     * The argument is cast without a check, so anything that is not a CoroutineScope throws
     * ClassCastException here and never reaches the bridge.
     */
    override fun setNativeObject(nativeObject: Any) {
        eventPublisher.setPresenter2(nativeObject as CoroutineScope)
    }

    override fun destroy() {
        eventPublisher.destroy()
    }

    /**
     * This is a nullable cast: a null property passes through as null, but a non-null value that
     * is not a String throws.
     */
    override val thankYouUrl: String?
        get() = eventPublisher.evaluateProperty("thankYouUrl") as String?

    override val isPayoutComplete: Boolean
        get() = eventPublisher.evaluateProperty("payoutComplete") as? Boolean == true

    /**
     * isPayoutComplete and isNetworkMonitoringSuspended use a safe cast that turns null or a
     * non-Boolean into false. This getter and isClosable use a hard cast instead, so they throw
     * when the bridge returns anything other than a Boolean.
     */
    override val isAdCompleted: Boolean
        get() = eventPublisher.evaluateProperty("adCompleted") as Boolean

    override val isClosable: Boolean
        get() = eventPublisher.evaluateProperty("closable") as Boolean

    override fun isNetworkMonitoringSuspended(): Boolean =
        eventPublisher.evaluateProperty("networkMonitoringSuspended") as? Boolean == true

    override fun restoreState() {
        eventPublisher.publishEvent("restoreState", null)
    }

    override fun onCancelDialogExitPressed() {
        eventPublisher.publishEvent("cancelDialogExitPressed", null)
    }

    override fun onNativeClosePressed() {
        eventPublisher.publishEvent("nativeClosePressed", null)
    }

    override fun onErrorDialogOKPressed() {
        eventPublisher.publishEvent("onErrorDialogOKPressed", null)
    }

    override fun onBackButtonPressed() {
        eventPublisher.publishEvent("onBackButtonPressed", null)
    }

    override fun onInternetLossDetected() {
        eventPublisher.publishEvent("internetLossDetected", null)
    }

    override fun onWindowOpenAttempt(url: String) {
        eventPublisher.publishEvent("windowOpenAttempt", mapOf("url" to url))
    }

    override fun onNavBarButtonTapped(index: Int) {
        eventPublisher.publishEvent("onNavBarButtonTapped", mapOf("index" to index))
    }

    override fun onContainerVisibleChange(visible: Boolean) {
        // The payload sends the supplied visible value.
        eventPublisher.publishEvent("containerVisibleChange", mapOf("visible" to visible))
    }

    override fun onContainerSizeChange(width: Int, height: Int) {
        // Both dimensions go into one map, so a receiver gets width and height together in a
        // single event.
        eventPublisher.publishEvent("containerSizeChange", mapOf("width" to width, "height" to height))
    }

    override fun onClose() {
        eventPublisher.publishEvent("onClose", null)
    }

    override fun onClearBrowserRequest() {
        eventPublisher.publishEvent("clearBrowserRequest", null)
    }

    override fun onPlatformBrowserShown() {
        eventPublisher.publishEvent("platformBrowserShown", null)
    }

    override fun sendPermissionResponse(
        permissionResults: ArrayList<PermissionResult>,
        permissionId: Int
    ) {
        // Each PermissionResult becomes a JSONObject with permission and granted keys, kept in
        // list order. For example, two results give a two-element list, which is sent in the same
        // payload as permissionId.
        eventPublisher.publishEvent(
            "permissionResponse",
            mapOf(
                "permissions" to permissionResults.map {
                    JSONObject()
                        .put("permission", it.permission)
                        .put("granted", it.granted)
                },
                "permissionId" to permissionId
            )
        )
    }
}
