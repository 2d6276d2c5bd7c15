package com.draratix.android.sdk.banner

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.annotation.Keep
import com.draratix.android.sdk.core.CoreHolder
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.core.DraraTixIf
import com.draratix.android.sdk.core.DraraTixState
import com.draratix.android.sdk.overlay.DefaultOverlayController
import com.draratix.android.sdk.overlay.OverlayActions
import com.draratix.android.sdk.presentation.PresentationFactory
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.UrlValidator
import com.draratix.android.sdk.utility.dpToPx
import com.draratix.android.sdk.utility.pxToDp
import com.draratix.android.sdk.webview.AdWebView
import com.draratix.android.sdk.webview.WebViewFactory
import com.draratix.android.sdk.webview.WebViewUtils
import kotlin.math.roundToInt
import kotlin.properties.Delegates

/**
 * View object which loads banner ads and is directly shown to the user.
 */
@Keep
class DraraTixBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), BannerOptions, OverlayActions by DefaultOverlayController(context),
    DefaultOverlayController.OverlayListener, DraraTixBannerAd {
    /**
     * Default Banner Listener for the banner view.
     */
    @Keep
    override var listener: DraraTixBannerListener? = null

    /**
     * Set placementName to the desired placement.
     */
    @Keep
    override var placementName: String = ""

    /**
     * Set adSize to define the size of the banner's view.
     */
    @Keep
    override var adSize: DraraTixBannerSize? = null
    internal var useCustomSize = false
        private set

    internal var presenter: BannerContract? = null
    /**
     * Every assignment, including one that repeats the current value, is forwarded to the current
     * presenter; with no presenter the value is only stored and handed over in loadAd().
     */
    private var attachedToWindow by Delegates.observable(false) { _, _, newValue ->
        presenter?.setAttachedToWindow(newValue)
    }

    // Falls back to the factory of the initialized core component
    internal var presenterFactory: PresentationFactory? = null
        get() = field ?: CoreHolder.instance.coreComponent?.presentationComponent?.presentationFactory()
    /**
     * Kept as a property so the initialization check in loadAd() reads state through DraraTixIf
     * rather than the singleton directly.
     */
    internal var draraTix: DraraTixIf = DraraTix
    internal lateinit var webView: AdWebView

    @Keep
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        placementName: String,
        adSize: DraraTixBannerSize
    ) : this(context, attrs) {
        this.placementName = placementName
        this.adSize = adSize
    }

    init {
        attrs?.let {
            UrlValidator.parseAdSize(context, it)?.let {
                // A custom size carries no usable dimensions from attributes, so adSize stays null
                // and loadAd() builds the size from the measured view.
                if (it is DraraTixBannerSize.DraraTixAdSizeCustom) {
                    // In case of custom ad size, set the size later in loadAd() from the view's dimensions
                    useCustomSize = true
                } else {
                    adSize = it
                }
            }
            UrlValidator.parsePlacementName(context, it)?.let { parsedPlacementName ->
                placementName = parsedPlacementName
            }
        }
        // Runs after the attribute parsing so that updateWebViewSize() can apply a size read from
        // XML to the first webview.
        prepareWebView(true)
        overlayListener = this
    }

    /**
     * Creates a new [AdWebView] in the view hierarchy when [init] is false and the webview is no longer a child of
     * this view. Adds the initial [AdWebView] on first initialization.
     */
    private fun prepareWebView(init: Boolean = false) {
        // indexOfChild returns -1 when the webview is no longer a child, for example after
        // reloadWebView() ran removeAllViews(); a fresh AdWebView is then created and added.
        if (init || indexOfChild(webView) == -1) {
            webView = AdWebView(context, webView = WebViewFactory.createWebView(context))
            addView(webView)
        }
        updateWebViewSize()
    }

    private val visibilityListener = ViewTreeObserver.OnGlobalLayoutListener {
        val currentVisibility = visibility
        if (tag as Int != currentVisibility) {
            tag = visibility
            presenter?.updateVisibility(visibility)
        }
    }

    /**
     * Tracks the visibility of this view with an OnGlobalLayoutListener and reports changes to the presenter.
     * The last reported visibility is kept in the view's tag.
     */
    private fun trackContainerVisibility() {
        // The tag holds the last visibility reported, so the layout listener only forwards actual
        // changes to the presenter.
        tag = visibility
        // The listener is added on attach and removed on detach, so each visibility change is
        // reported once.
        viewTreeObserver.addOnGlobalLayoutListener(visibilityListener)
    }

    private fun updateWebViewSize() {
        adSize?.let {
            DraraTixLog.d("Updating webview banner with size: ${it.width}, ${it.height}")
            webView.layoutParams = LayoutParams(
                it.width.dpToPx(context),
                it.height.dpToPx(context)
            ).apply { gravity = Gravity.CENTER }
        }
    }

    /**
     * Cleans up the [DraraTixBannerView]
     */
    @Keep
    override fun destroy() {
        cleanup()
    }

    /**
     * Releases the presenter and the webview.
     */
    fun cleanup() {
        listener = null
        // The presenter is destroyed before it is detached from this view, and the listener is
        // cleared first so no callbacks arrive during teardown.
        presenter?.destroy()
        presenter?.setView(null)
        presenter = null
        webView.release()
    }

    override fun onAttachedToWindow() {
        DraraTixLog.d("onAttachedToWindow ${presenter?.getSessionId()}")
        attachedToWindow = true
        trackContainerVisibility()
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        DraraTixLog.d("onDetachedFromWindow ${presenter?.getSessionId()}")
        attachedToWindow = false
        viewTreeObserver.removeOnGlobalLayoutListener(visibilityListener)
        super.onDetachedFromWindow()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Only changed bounds are reported; the size is in dp, matching the values sent from
        // loadAd().
        if (changed) {
            val dpWidth = width.pxToDp(context)
            val dpHeight = height.pxToDp(context)
            DraraTixLog.d("onLayout ($dpWidth, $dpHeight) for ${presenter?.getSessionId()}")
            presenter?.setViewSize(
                width = width.pxToDp(context),
                height = height.pxToDp(context)
            )
        }
        super.onLayout(changed, left, top, right, bottom)
    }

    /**
     * Load the banner within the current [DraraTixBannerView]
     */
    @Keep
    override fun loadAd() {
        val actualWidthDp = width.pxToDp(context)
        val actualHeightDp = height.pxToDp(context)
        DraraTixLog.d(
            """
      DraraTixBannerView.loadAd 
          DraraTix = ${DraraTix.initializationState}
          placementName = $placementName
          definedSize = $adSize
          actualWidth = $actualWidthDp
          actualHeight = $actualHeightDp
          useCustomSize = $useCustomSize
      """
        )
        // Throw a callback with an error code if DraraTix SDK has not been initiated yet
        if (draraTix.initializationState != DraraTixState.INITIALIZATION_COMPLETE) {
            // Each early return leaves the existing presenter and webview untouched.
            DraraTixErrors.SDK_NOT_INITIALIZED.also { error ->
                DraraTixLog.e(error.toString())
                listener?.onAdFailedToLoad(
                    this,
                    error
                )
            }
            return
        }

        // Throw a callback with an error code if placement name is not set
        if (placementName.isBlank()) {
            DraraTixErrors.PLACEMENT_NAME_NOT_SET.also {
                DraraTixLog.e(it.toString())
                listener?.onAdFailedToLoad(this, it)
            }
            return
        }

        // Throw a callback with an error code if ad size is not set
        val actualSize = adSize ?: if (useCustomSize) {
            // Dimensions come from the current layout, so calling loadAd() before layout yields a
            // 0 x 0 custom size.
            DraraTixBannerSize.DraraTixAdSizeCustom(actualWidthDp.roundToInt(), actualHeightDp.roundToInt())
        } else {
            DraraTixErrors.AD_SIZE_NOT_SET.also {
                DraraTixLog.e(it.toString())
                listener?.onAdFailedToLoad(this, it)
            }
            return
        }

        /**
         * If the [AdWebView] was removed from this view, add it back
         */
        prepareWebView()

        // A missing presenter factory leaves presenter null and no listener callback fires.
        presenter = presenterFactory?.createBanner(this, placementName)
            ?.also {
                // A null session id means the placement name was rejected; the failure is reported
                // with INVALID_BANNER_PLACEMENT_NAME instead.
                it.getSessionId()?.let { sessionId ->
                    it.setViewSize(
                        width = width.pxToDp(context),
                        height = height.pxToDp(context)
                    )
                    // The new presenter has not seen earlier attach, visibility or size changes,
                    // so the current state is pushed before the banner loads.
                    it.setAttachedToWindow(attachedToWindow)
                    it.updateVisibility(visibility)
                    // Content is loaded into the webview before the presenter is asked to load the
                    // banner for the same session.
                    WebViewUtils.contentLoader.load(webView, placementName, sessionId)
                    it.loadBanner(actualSize, actualWidthDp, actualHeightDp)
                }
                    ?: listener?.onAdFailedToLoad(
                        this,
                        DraraTixErrors.INVALID_BANNER_PLACEMENT_NAME
                    )
            }
    }

    override fun loadAdSuccess() {
        listener?.onAdLoaded(this)
    }

    override fun loadAdFailure(error: DraraTixErrors) {
        listener?.onAdFailedToLoad(this, error)
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun reloadWebView() {
        // Removing the webview makes the next prepareWebView() call create a new one.
        removeAllViews()
    }

    override fun removePresenter() {
        presenter = null
    }

    override fun onOutsideAppPresented() {
        listener?.onAdLeftApplication(this)
    }

    override fun onDraraTixBrowserPresented() {
        listener?.onAdOpened(this)
    }

    override fun onDraraTixBrowserClosed() {
        listener?.onAdClosed(this)
    }
}
