/*
 * Connects an overlay view to a page session: user actions become named messages sent through
 * loadPage in coroutines launched on the supplied scope, and OverlayEvents received from the bus
 * update the view or notify the listener. On construction the controller subscribes itself under
 * sessionId and resets the toolbar. Four navigation calls share the isDismissing gate, which a
 * NavigationUIEvent or OpenShareSheetEvent reopens. attach should come before presentation events,
 * because launching the browser activity and the outside-app check need the context. release, also
 * triggered by DisplayErrorEvent and EmptyEvent, unsubscribes and drops every held reference.
 */
package com.draratix.android.sdk.overlay

import android.content.Context
import android.content.Intent
import com.draratix.android.sdk.banner.BannerHost
import com.draratix.android.sdk.bus.EventBus
import com.draratix.android.sdk.bus.EventListener
import com.draratix.android.sdk.core.CoreHolder
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.mvp.EventSink
import com.draratix.android.sdk.presentation.PresentationModel
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.UrlValidator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Members not declared here, such as launch, loadPage, reload, subscribe, unsubscribeAll and
 * sessionId, come from the supertypes, most of which are delegated to constructor arguments.
 */
internal class OverlayController(
    private var overlayView: OverlayView?,
    private val placementName: String,
    draraTixBrowserFlow: SharedFlow<OverlayEvent>,
    private val baseAdId: String,
    jsEngine: JsEngine,
    private val coroutineScope: CoroutineScope,
    private val eventPublisher: PresentationModel,
    private val lifeCycleHandler: EventSink,
    private val filteredCollector: EventBus<OverlayEvent>,
) : Overlay,
    CoroutineScope by coroutineScope,
    PresentationModel by eventPublisher,
    EventSink by lifeCycleHandler,
    EventBus<OverlayEvent> by filteredCollector,
    EventListener<OverlayEvent> {

    /**
     * Set only by attach and cleared by release; while null, PresentBrowserViewEvent returns early
     * and the outside-app callback is skipped.
     */
    private var hostContext: Context? = null
    private var presentationListener: OverlayEventListener? = null

    // Blocks repeated navigation presses until the page sends the next UI update.
    private var isDismissing = false

    /**
     * Subscribing here means handleEvent can receive events as soon as the object is constructed.
     */
    init {
        subscribe(this, sessionId)
        show()
    }

    override fun attach(context: Context?) {
        hostContext = context
    }

    override fun setEventListener(listener: OverlayEventListener?) {
        presentationListener = listener
    }

    /**
     * A non-null host that is not an OverlayView makes this cast throw ClassCastException; null
     * passes through and detaches the view.
     */
    override fun setOverlayView(bannerView: BannerHost?) {
        overlayView = bannerView as OverlayView?
    }

    /**
     * Hides close and loading, empties the title and shows the toolbar; a later NavigationUIEvent
     * sets these from page data.
     */
    override fun show() {
        overlayView?.setCloseVisible(false)
        overlayView?.setLoadingVisible(false)
        overlayView?.setTitleText("")
        overlayView?.setToolbarVisible(true)
    }

    /**
     * For example, granted true with id 3 sends "permissionResponse" with the map {granted=true,
     * permissionId=3}.
     */
    override fun onPermissionResponse(granted: Boolean, permissionId: Int) {
        DraraTixLog.d("onPermissionResponse - $permissionId")
        launch {
            loadPage(
                "permissionResponse",
                mapOf("granted" to granted, "permissionId" to permissionId)
            )
        }
    }

    override fun hide() {
        launch {
            loadPage("onBrowserReady")
        }
    }

    /**
     * close, onBackPressed, resume and destroy share one gate: the first call sends its message,
     * and any later call among the four returns until a reopening event arrives.
     */
    override fun close() {
        if (isDismissing) return
        isDismissing = true
        launch {
            loadPage("onNavigateBackPressed")
        }
    }

    override fun onBackPressed() {
        if (isDismissing) return
        isDismissing = true
        launch {
            loadPage("onNavigateForwardPressed")
        }
    }

    override fun resume() {
        if (isDismissing) return
        isDismissing = true
        launch {
            loadPage("onBackPressed")
        }
    }

    /**
     * Not gated; the error screen appears at once, without waiting for the launched message.
     */
    override fun pause() {
        launch {
            loadPage("onClose")
        }
        overlayView?.showErrorScreen()
    }

    override fun destroy() {
        if (isDismissing) return
        isDismissing = true
        launch {
            loadPage("onSharePressed")
        }
    }

    /**
     * Unsubscribing first stops further events; the fields are then nulled so the view, listener
     * and context are not retained.
     */
    override fun release() {
        unsubscribeAll()
        launch {
            reload()
        }
        overlayView = null
        presentationListener = null
        hostContext = null
    }

    override fun handleEvent(event: OverlayEvent) {
        when (event) {
            is OverlayEvent.CloseBrowserEvent -> pause()
            is OverlayEvent.NavigationUIEvent -> {
                // The page's enableBack flag drives close visibility and enableForward drives the
                // loading indicator.
                overlayView?.setCloseVisible(event.enableBack)
                overlayView?.setLoadingVisible(event.enableForward)
                overlayView?.setTitleText(event.title)
                isDismissing = false
            }
            is OverlayEvent.OpenShareSheetEvent -> {
                overlayView?.openShareSheet(event.shareData)
                isDismissing = false
            }
            is OverlayEvent.OnPermissionRequestEvent -> {
                overlayView?.let {
                    it.requestPermissions(event.permission.toTypedArray(), event.permissionId)
                }
            }
            is OverlayEvent.AppJSEvent -> {
                launch {
                    DraraTixLog.e("Unknown JS Interface event received: ${event.method}")
                }
            }
            is OverlayEvent.ShowCalendarEvent -> {
                overlayView?.createCalendarEvent(event.calendarData)
            }
            is OverlayEvent.StorePictureEvent -> {
                // The action runs inside a coroutine and receives both this controller and the
                // event.
                launch {
                    SavePhotoAction(this@OverlayController, event)
                }
            }
            is OverlayEvent.CaptureImageEvent -> {
                overlayView?.dismiss()
            }
            is OverlayEvent.PresentationStateChangeEvent -> {
                DraraTixLog.d(
                    """
          PresentationStateChange
            from: ${event.from}
            to: ${event.to}
            url: ${event.url}
        """
                )
                // The current session's placement is flagged, then the flag for baseAdId is
                // cleared; both steps are skipped when no core exists.
                sessionId?.let { sessionId ->
                    CoreHolder.CoreInstance.core?.let {
                        it.components.presentationController()?.setPlacementFlag(sessionId, true)
                    }
                }
                CoreHolder.CoreInstance.core?.let {
                    it.components.presentationController()?.clearPlacementFlag(baseAdId)
                }
                // This callback needs an attached context and a URL that UrlValidator accepts;
                // onOverlayPresented below is checked separately, so both callbacks can fire.
                if (hostContext != null &&
                    UrlValidator.canOpen(hostContext!!, event.url) &&
                    presentationListener != null
                ) {
                    presentationListener?.onOutsideAppPresented()
                }

                if (overlayView != null) {
                    presentationListener?.onOverlayPresented()
                }
            }
            is OverlayEvent.PresentBrowserViewEvent -> {
                hostContext ?: return
                val activityIntent =
                    Intent(hostContext!!, DraraTixBrowserActivity::class.java).apply {
                        putExtra("placementName", placementName)
                        putExtra("baseAdId", baseAdId)
                        // Starting an activity from a non-Activity context requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }

                // onOverlayClosed runs only if startActivity does not throw; any exception is
                // logged and swallowed.
                try {
                    hostContext?.startActivity(activityIntent)
                    presentationListener?.onOverlayClosed()
                } catch (e: Exception) {
                    DraraTixLog.d("Could not launch activity")
                }
            }
            is OverlayEvent.DisplayErrorEvent, OverlayEvent.EmptyEvent -> {
                // After showing the error, release unsubscribes this controller, so it receives no
                // further events.
                overlayView?.showErrorScreen()
                release()
            }
        }
    }
}
