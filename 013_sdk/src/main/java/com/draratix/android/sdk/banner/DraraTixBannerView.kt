/*
 * Displays a banner ad in a FrameLayout that hosts a BrowserWebView child and hands loading to a
 * presenter built by a factory. The placement name and size come from XML attributes or from the
 * secondary constructor. Every load goes through internalLoadAd, which checks SDK initialization,
 * placement name and size in that order. It then stores the result callback and either reloads the
 * existing presenter or creates one, seeding its view model with size, attachment and visibility.
 * Attach, detach, layout and visibility callbacks keep that view model current, and destroy
 * completes the measurement session, drops the presenter and cancels visibility tracking.
 */
package com.draratix.android.sdk.banner

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.annotation.Keep
import androidx.annotation.VisibleForTesting
import com.draratix.android.R
import com.draratix.android.sdk.core.DraraTix
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.core.DraraTixGlobals
import com.draratix.android.sdk.core.DraraTixIf
import com.draratix.android.sdk.core.DraraTixState
import com.draratix.android.sdk.om.OmSession
import com.draratix.android.sdk.placement.DraraTixLoadAdListener
import com.draratix.android.sdk.presentation.PresentationMarker
import com.draratix.android.sdk.utility.DisplayUtils
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.webview.BrowserWebView
import com.draratix.android.sdk.webview.WebViewFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.coroutines.suspendCoroutine
import kotlin.math.roundToInt

/**
 * View that can display a banner in DraraTix.
 */
@Keep
class DraraTixBannerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), CoroutineScope by MainScope(), DraraTixBannerAd {

    @VisibleForTesting
    internal var presenter: PresenterContract? = null

    /**
     * When no factory was assigned, the getter reads the one from the global controller on every
     * access; if that chain yields null, internalLoadAd creates no presenter.
     */
    @VisibleForTesting
    internal var presenterFactory: PresentationMarker? = null
        get() = field ?: DraraTixGlobals.instance?.controller?.applicationModule?.presenterFactory()

    @VisibleForTesting
    internal var draraTix: DraraTixIf = DraraTix

    @Keep
    override var listener: DraraTixBannerListener? = null

    @Keep
    override var placementName: String = ""

    @Keep
    override var adSize: DraraTixBannerSize? = null

    /**
     * Set only when the XML size attribute is 5; adSize then stays null, so internalLoadAd builds
     * the custom size from the view's measured width and height in dp.
     */
    internal var useCustomSize = false
        private set

    /** WEB VIEW */
    internal lateinit var webView: BrowserWebView
        private set

    /**
     * With init true, or once the web view is no longer a child of this layout, a fresh
     * BrowserWebView is created and added; otherwise only its layout params are refreshed from
     * adSize.
     */
    private fun prepareWebView(init: Boolean = false) {
        if (init || indexOfChild(webView) == -1) {
            webView = BrowserWebView(
                context, null, WebViewFactory.createWebView(context)
            )

            addView(webView)
            updateWebViewSize()
        } else {
            updateWebViewSize()
        }
    }

    /** OpenMeasurement Session */
    internal var omSession: OmSession? = null

    /** VISIBILITY */
    private var attachedToWindow by VisibilityObserver(this)

    /** VISIBILITY TRACKER */
    private val visibilityTracker: ScopeOwner by lazy { BannerScopeFactory(this) }

    /** OVERLAY */
    private val _bannerView: BannerOverlay by lazy {
        BannerOverlayFactory(context, this)
    }

    /** AD ADAPTER */
    private val _overlayAdapterListener: BannerAdapter by lazy { BannerViewFactory(this) }

    /** VISIBILITY LISTENER */
    private val _visibilityChangedListener: VisibilityListener by lazy { BannerPresenterFactory(this) }

    /** CALLBACKS */
    internal var result: ((Boolean) -> Unit)? = null

    /**
     * The tag caches the last visibility reported, so a global layout pass notifies the view model
     * only when visibility actually differs; going from VISIBLE to GONE reports GONE once, not on
     * every later layout.
     */
    private val containerLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        if ((tag as? Int) != visibility) {
            tag = visibility
            presenter?.viewModel?.setState(visibility)
        }
    }

    /**
     * Removing before adding keeps a single registration when the view is attached more than once.
     */
    private fun trackContainerVisibility() {
        // Set before the listener runs, because the listener compares the tag with the visibility.
        tag = visibility
        viewTreeObserver.removeOnGlobalLayoutListener(containerLayoutListener)
        viewTreeObserver.addOnGlobalLayoutListener(containerLayoutListener)
    }

    /**
     * Attributes are parsed before prepareWebView(true), so the web view's first size can come
     * from an XML-defined adSize; with no size known, its layout params are left as addView gave
     * them.
     */
    init {
        attrs?.let {
            context.theme.obtainStyledAttributes(
                it, R.styleable.DraraTixView, 0, 0
            ).apply {
                // Int.MIN_VALUE marks the attribute as absent, keeping it apart from the listed
                // codes 0 to 5.
                val draraTixAdSize = getInteger(R.styleable.DraraTixView_draraTixAdSize, Int.MIN_VALUE)
                (if (draraTixAdSize == Int.MIN_VALUE) {
                    DraraTixLog.d("Utils", "DraraTixAdSize not defined in XML")
                    null
                } else {
                    when (draraTixAdSize) {
                        0 -> DraraTixBannerSize.DraraTixAdSizeShort
                        1 -> DraraTixBannerSize.DraraTixAdSizeBanner
                        2 -> DraraTixBannerSize.DraraTixAdSizeMediumRectangle
                        3 -> DraraTixBannerSize.DraraTixAdSizeLeaderboard
                        4 -> DraraTixBannerSize.DraraTixAdSizeSkyScraper
                        5 -> DraraTixBannerSize.DraraTixAdSizeCustom(0, 0)
                        else -> {
                            DraraTixLog.d("Utils", "Could not determine DraraTixAdSize from attributes")
                            null
                        }
                    }
                })?.let { size ->
                    if (size is DraraTixBannerSize.DraraTixAdSizeCustom) {
                        useCustomSize = true
                    } else {
                        adSize = size
                    }
                }
            }

            context.theme.obtainStyledAttributes(
                it, R.styleable.DraraTixView, 0, 0
            ).apply {
                // A missing name is only logged and leaves placementName empty, so a later load
                // fails with PLACEMENT_NAME_NOT_SET.
                getString(R.styleable.DraraTixView_draraTixPlacementName).apply {
                    if (this == null) DraraTixLog.d("Utils", "DraraTixPlacementName not defined in XML")
                }?.let { value -> placementName = value }
            }
        }

        prepareWebView(true)
    }

    /**
     * These assignments run after init, so they override XML attributes; the web view was already
     * sized in init, before this adSize existed, and is resized only when internalLoadAd calls
     * prepareWebView.
     */
    @Keep
    constructor(
        context: Context, attrs: AttributeSet? = null, placementName: String, adSize: DraraTixBannerSize
    ) : this(context, attrs) {
        this.placementName = placementName
        this.adSize = adSize
    }

    @Keep
    override fun loadAd(listener: DraraTixLoadAdListener) {
        // The listener is wrapped into the (Boolean) -> Unit callback that internalLoadAd expects.
        internalLoadAd(onResult = AdLoadedReference(listener))
    }

    @Keep
    override fun loadAd(bidResponse: String, listener: DraraTixLoadAdListener) {
        internalLoadAd(bidResponse, AdLoadedReference(listener))
    }

    /**
     * Suspends until the continuation is resumed through ResumeContinuation with the load result.
     */
    @Keep
    override suspend fun loadAd(bidResponse: String): Boolean =
        suspendCoroutine { continuation ->
            loadAd(bidResponse, ResumeContinuation(continuation))
        }

    @Keep
    override suspend fun loadAd(): Boolean =
        suspendCoroutine { continuation ->
            loadAd(ResumeContinuation(continuation))
        }

    @Keep
    override fun destroy() {
        cleanup()
    }

    /**
     * After this, presenter is null, so a later load builds a new presenter; the web view stays a
     * child and is handled by the launched delayedWebViewAction.
     */
    @VisibleForTesting
    internal fun cleanup() {
        DraraTixLog.d("DraraTixBannerView", "finishOMSession ")
        omSession?.complete()
        omSession = null

        listener = null
        presenter?.apply { viewModel.destroy(); overlay = null }
        presenter?.let { it.overlay = null }
        presenter = null

        // stop visibility tracking
        (visibilityTracker as BannerCoroutineScope).cancel()

        launch { delayedWebViewAction() }
    }

    /**
     * attachedToWindow is delegated to VisibilityObserver, so this assignment goes through that
     * delegate; the flag is also passed to a newly created presenter via setVisible.
     */
    override fun onAttachedToWindow() {
        DraraTixLog.d("DraraTixBannerView", "onAttachedToWindow ${presenter?.viewModel?.identifier}")
        attachedToWindow = true
        trackContainerVisibility()
        super.onAttachedToWindow()
    }

    /**
     * Removing the layout listener stops visibility reports while the view is off-window.
     */
    override fun onDetachedFromWindow() {
        DraraTixLog.d(
            "DraraTixBannerView", "onDetachedFromWindow ${presenter?.viewModel?.identifier}"
        )
        attachedToWindow = false
        viewTreeObserver.removeOnGlobalLayoutListener(containerLayoutListener)

        (visibilityTracker as BannerCoroutineScope).cancel()
        super.onDetachedFromWindow()
    }

    /**
     * The size is sent in dp and only when the bounds changed, so repeated layouts at the same
     * size do not reach the view model.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (changed) {
            DraraTixLog.d(
                "DraraTixBannerView",
                "onLayout (${DisplayUtils.pxToDp(width, context)}, ${DisplayUtils.pxToDp(
                    height, context
                )}) for ${presenter?.viewModel?.identifier}"
            )
            presenter?.viewModel?.setSize(
                DisplayUtils.pxToDp(width, context), DisplayUtils.pxToDp(height, context)
            )
        }
        super.onLayout(changed, left, top, right, bottom)
    }

    /**
     * Reports visibility changes of this view or an ancestor directly, alongside the global layout
     * listener path.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        presenter?.viewModel?.setState(visibility)
    }

    /**
     * Each failed check calls onResult(false) synchronously and returns before result is assigned,
     * so result keeps any earlier callback.
     */
    private fun internalLoadAd(bidResponse: String? = null, onResult: (Boolean) -> Unit) {
        with(
            """
      DraraTixBannerView.loadAd 
          DraraTix = ${DraraTix.initializationState}
          placementName = $placementName
          definedSize = $adSize
          actualWidth = ${DisplayUtils.pxToDp(width, context)}
          actualHeight = ${DisplayUtils.pxToDp(height, context)}
          useCustomSize = $useCustomSize
      """
        ) {
            DraraTixLog.d("DraraTixBannerView", this)
        }

        if (draraTix.initializationState != DraraTixState.INITIALIZATION_COMPLETE) {
            DraraTixLog.e("DraraTixBannerView", DraraTixErrors.SDK_NOT_INITIALIZED.toString())
            return onResult.invoke(false)
        }
        if (placementName.isBlank()) {
            DraraTixLog.e("DraraTixBannerView", DraraTixErrors.PLACEMENT_NAME_NOT_SET.toString())
            return onResult.invoke(false)
        }

        // adSize takes precedence over useCustomSize; with the custom flag and a view laid out at
        // 320 by 50 dp this yields DraraTixAdSizeCustom(320, 50), while before layout width and
        // height are 0, giving (0, 0).
        val fixedSize = adSize ?: if (useCustomSize) {
            DraraTixBannerSize.DraraTixAdSizeCustom(
                DisplayUtils.pxToDp(width, context).roundToInt(),
                DisplayUtils.pxToDp(height, context).roundToInt()
            )
        } else {
            DraraTixLog.e("DraraTixBannerView", DraraTixErrors.AD_SIZE_NOT_SET.toString())
            return onResult.invoke(false)
        }

        // Assigned only once all checks above have passed.
        result = onResult

        // apply returns the non-null presenter, so the elvis branch runs only when presenter is
        // null; an existing presenter reloads and the method returns, otherwise prepareWebView
        // re-adds or resizes the web view first.
        presenter?.apply {
            loadPlacement(
                fixedSize,
                DisplayUtils.pxToDp(width, context),
                DisplayUtils.pxToDp(height, context),
                bidResponse
            )
            return
        } ?: prepareWebView()

        // The new presenter's view model gets the current size, attachment and visibility, and the
        // web view gets its identifier, before loadPlacement runs.
        presenter = presenterFactory?.createBannerPresenter(
            _bannerView, placementName
        )?.apply {
            viewModel.setSize(
                DisplayUtils.pxToDp(width, context), DisplayUtils.pxToDp(height, context)
            )
            viewModel.setVisible(attachedToWindow)
            viewModel.setState(visibility)
            webView.setPresenter(viewModel.identifier, null)
            loadPlacement(
                fixedSize,
                DisplayUtils.pxToDp(width, context),
                DisplayUtils.pxToDp(height, context),
                bidResponse
            )
        }
    }

    /**
     * Without adSize, as for a custom or unset size, the web view's layout params are left
     * unchanged; otherwise the dp size is converted to pixels and centered.
     */
    private fun updateWebViewSize() {
        adSize?.let {
            DraraTixLog.d(
                "DraraTixBannerView",
                "Updating webview banner with size: ${it.width}, ${it.height}"
            )

            webView.layoutParams = FrameLayout.LayoutParams(
                DisplayUtils.dpToPx(it.width, context), DisplayUtils.dpToPx(it.height, context)
            ).apply {
                gravity = Gravity.CENTER
            }
        }
    }

    private companion object {
        private const val TAG = "DraraTixBannerView"
    }
}
