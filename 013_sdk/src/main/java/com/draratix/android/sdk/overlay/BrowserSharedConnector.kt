/*
 * Turns each overlay callback into a named event published through the PresentationController.
 * Plain notifications send a null payload, while permission responses and captured images send a
 * map. The event id, the coroutine scope and destroy are handed straight to the same controller,
 * so this class keeps no state of its own.
 */
package com.draratix.android.sdk.overlay

import com.draratix.android.sdk.presentation.PresentationController
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.PermissionResult
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Forwards browser events to the event publisher.
 */
internal class BrowserSharedConnector(private val eventPublisher: PresentationController) : OverlayCallbacks {

    override fun getEventId(): String = eventPublisher.getEventId()

    override fun notifyClose() {
        eventPublisher.publishEvent("onClose", null)
    }

    override fun notifyBrowserReady() {
        eventPublisher.publishEvent("onBrowserReady", null)
    }

    /**
     * Each PermissionResult becomes a JSONObject with "permission" and "granted" keys, and the
     * list keeps the input order. For example, two results with id 7 publish a map holding a
     * two-element list and permissionId 7.
     */
    override fun sendPermissionResponse(permissionResults: ArrayList<PermissionResult>, permissionId: Int) {
        DraraTixLog.d("BrowserSharedConnector", "permissionResponse - $permissionId")
        eventPublisher.publishEvent(
            "permissionResponse",
            mapOf(
                "permissions" to permissionResults.map {
                    JSONObject().put("permission", it.permission).put("granted", it.granted)
                },
                "permissionId" to permissionId
            )
        )
    }

    override fun notifyNavigateBack() {
        eventPublisher.publishEvent("onNavigateBackPressed", null)
    }

    override fun notifyNavigateForward() {
        eventPublisher.publishEvent("onNavigateForwardPressed", null)
    }

    override fun notifyBackPressed() {
        eventPublisher.publishEvent("onBackButtonPressed", null)
    }

    override fun notifySharePressed() {
        eventPublisher.publishEvent("onSharePressed", null)
    }

    /**
     * The argument must be a CoroutineScope; anything else throws ClassCastException before
     * attachScope runs.
     */
    override fun setNativeObject(nativeObject: Any) {
        eventPublisher.attachScope(nativeObject as CoroutineScope)
    }

    /**
     * Destroying this connector destroys the shared PresentationController too, so no further
     * events should be published through it afterwards.
     */
    override fun destroy() {
        eventPublisher.destroy()
    }

    /**
     * Reports the url of a captured image; a missing url is sent as an empty string.
     */
    override fun imageCaptured(url: String?) {
        eventPublisher.publishEvent("imageCaptured", mapOf("url" to (url ?: "")))
    }
}
