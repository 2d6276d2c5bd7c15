/*
 * Hosts a banner ad inside a web view for a named placement and size, which come from XML
 * attributes, the secondary constructor or the public properties. All four `loadAd` overloads lead
 * to `internalLoadAd`, which checks the SDK state, the placement name and the size, then stores
 * the result callback. On the first load it creates the presenter through a factory and seeds its
 * view model with the container's size, attachment and visibility. Later loads reuse that
 * presenter. Window, layout and visibility callbacks keep feeding the presenter with the
 * container's current state.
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
import com.draratix.android.sdk.om.OmAdEventsHolder
import com.draratix.android.sdk.placement.DraraTixLoadAdListener
import com.draratix.android.sdk.presentation.PresenterFactory
import com.draratix.android.sdk.utility.DisplayUtils
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.webview.DraraTixWebView
import com.draratix.android.sdk.webview.WebViewFactory
import kotlin.coroutines.suspendCoroutine
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/**
 * DraraTix banner view.
 * @constructor
 *
 * @param context Context from the parent view.
 * @param attrs Attributes from the parent view.
 * @param defStyleAttr The default style for this view.
 */
@Keep
class DraraTixBannerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), CoroutineScope by MainScope(), DraraTixBannerAd {
    /**
     * Built lazily and handed to the presenter factory on first load. `cleanup` also touches it,
     * so destroying a view that never loaded still creates it.
     */
    private val _bannerView by lazy { BannerAdView(context, this) }

    /**
     * Set only when XML asks for the custom size (value 5). `internalLoadAd` then accepts a null
     * `adSize` and builds the size from the view's measured dimensions.
     */
    internal var useCustomSize: Boolean = false
        private set

    @VisibleForTesting internal var presenter: BannerPresenter? = null

    /**
     * When nothing is assigned, the getter falls back to the controller's application module. It
     * yields null when no controller exists, and then `internalLoadAd` creates no presenter.
     */
    @VisibleForTesting internal var presenterFactory: PresenterFactory? = null
        get() {
            return field ?: DraraTixGlobals.controller?.applicationModule?.presenterFactory
        }

    /**
     * The load path checks the initialization state through this property, so a replacement here
     * changes which state gates loading.
     */
    @VisibleForTesting internal var draraTix: DraraTixIf = DraraTix
    internal lateinit var webView: DraraTixWebView
    internal var omSession: OmAdEventsHolder? = null
    /**
     * Every read and write goes through the `VisibilityObserver` delegate bound to this view. The
     * value is sent to the view model when the presenter is created.
     */
    private var attachedToWindow: Boolean by VisibilityObserver(this)
    internal val visibilityTracker: VisibilityTrackerIf by lazy { VisibilityTracker(this) }
    /**
     * `tag` caches the last visibility reported from here, so a presenter hears only of changes.
     * For example, with a tag of VISIBLE (0) and a view now GONE (8), the tag becomes 8 and one
     * update is sent; further layouts send nothing.
     */
    private val containerLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        if ((tag as? Int) != visibility) {
            tag = visibility
            presenter?.setContainerVisibility(visibility)
        }
    }

    internal val _overlayAdapterListener by lazy { BannerAdapter(this) }
    /**
     * Holds the callback of the most recent load; each later load replaces it before the banner is
     * requested.
     */
    internal var result: ((Boolean) -> Unit)? = null
    internal val _visibilityChangedListener by lazy { ViewControllerDelegate(this) }

    /** @suppress **/
    @Keep
    constructor(context: Context, attrs: AttributeSet? = null, placementName: String, adSize: DraraTixBannerSize): this(context, attrs) {
        this.placementName = placementName
        this.adSize = adSize
    }

    /**
     * DraraTixBannerListener
     *
     */
    @Keep
    override var listener: DraraTixBannerListener? = null

    /**
     * Placement name
     *
     */
    @Keep
    override var placementName: String = ""

    /**
     * Size
     *
     */
    @Keep
    override var adSize: DraraTixBannerSize? = null

    /**
     * Only views inflated with attributes read the size and placement name; programmatic views
     * rely on the properties.
     */
    init {
        if (attrs != null) {
            context.theme.obtainStyledAttributes(attrs, R.styleable.DraraTixView, 0, 0).apply {
                // `Int.MIN_VALUE` marks the attribute as absent, which leaves `adSize` unchanged.
                val size = getInteger(R.styleable.DraraTixView_draraTixAdSize, Int.MIN_VALUE)

                val adSize = if (size == Int.MIN_VALUE) {
                    DraraTixLog.d("Utils", "DraraTixAdSize not defined in XML")
                    null
                } else {
                    // Maps the XML enum integers 0–5 to sizes. The custom entry's 0×0 only marks
                    // the choice and is never stored as `adSize`.
                    when(size) {
                        0 -> DraraTixBannerSize.DraraTixAdSizeShort
                        1 -> DraraTixBannerSize.DraraTixAdSizeBanner
                        2 -> DraraTixBannerSize.DraraTixAdSizeMediumRectangle
                        3 -> DraraTixBannerSize.DraraTixAdSizeLeaderboard
                        4 -> DraraTixBannerSize.DraraTixAdSizeSkyScraper
                        5 -> DraraTixBannerSize.DraraTixAdSizeCustom(0,0)
                        else -> {
                            DraraTixLog.d("Utils", "Could not determine DraraTixAdSize from attributes")
                            null
                        }
                    }
                }

                adSize?.let {
                    if (it !is DraraTixBannerSize.DraraTixAdSizeCustom) {
                        this@DraraTixBannerView.adSize = it
                    } else {
                        // We don't know that in our ViewModel yet, hold and set in loadAd
                        this@DraraTixBannerView.useCustomSize = true
                    }
                }
            }

            context.theme.obtainStyledAttributes(attrs, R.styleable.DraraTixView, 0, 0).apply {
                val placementName = getString(R.styleable.DraraTixView_draraTixPlacementName)
                if (placementName == null) {
                    DraraTixLog.d("Utils", "DraraTixPlacementName not defined in XML")
                }
                placementName?.let { this@DraraTixBannerView.placementName = it }
            }
        }
        // `init` forces creation because `webView` is still uninitialized. Reading it through
        // `indexOfChild(webView)` here would throw.
        prepareWebView(init = true)
    }

    /**
     * @suppress
     *
     */
    @Keep
    override fun loadAd(listener: DraraTixLoadAdListener) {
        // The wrapper is passed as the `(Boolean) -> Unit` that every outcome of `internalLoadAd`
        // invokes.
        internalLoadAd(onResult = LoadAdListenerWrapper(listener))
    }

    /**
     * @suppress
     *
     * @param bidResponse The XHB bid response.
     * @param listener
     *
     */
    @Keep
    override fun loadAd(bidResponse: String, listener: DraraTixLoadAdListener) {
        // Same path as the plain overload, with the bid response forwarded to `loadBanner`.
        internalLoadAd(bidResponse, LoadAdListenerCallbackWrapper(listener))
    }

    /**
     * @suppress
     *
     * @param bidResponse The XHB bid response.
     *
     */
    @Keep
    override suspend fun loadAd(bidResponse: String): Boolean = suspendCoroutine { continuation ->
        loadAd(bidResponse, LoadAdContinuationWrapper(continuation))
    }

    /**
     * @suppress
     *
     */
    @Keep
    override suspend fun loadAd(): Boolean = suspendCoroutine { continuation ->
        loadAd(LoadAdSuspendContinuationWrapper(continuation))
    }

    /**
     * @suppress
     *
     */
    @Keep
    override fun destroy() {
        // Destroys only the banner view. The coroutine scope and the listeners are left as they
        // are.
        cleanup()
    }

    /**
     * @suppress
     *
     */
    @VisibleForTesting
    internal fun cleanup() {
        _bannerView.destroy()
    }

    /**
     * @suppress
     *
     */
    override fun onAttachedToWindow() {
        // The event name is read through `BannerPresenterImpl`; with no presenter, the log shows
        // null.
        DraraTixLog.d(TAG, "onAttachedToWindow ${(presenter as BannerPresenterImpl?)?.viewModel?.getEventName()}")
        // The flag is set before tracking starts, so a presenter created later sees the view as
        // attached.
        attachedToWindow = true
        trackContainerVisibility()
        super.onAttachedToWindow()
    }

    /**
     * @suppress
     *
     */
    override fun onDetachedFromWindow() {
        DraraTixLog.d(TAG, "onDetachedFromWindow ${(presenter as BannerPresenterImpl?)?.viewModel?.getEventName()}")
        attachedToWindow = false
        // Undoes what attach set up, so repeated attach/detach cycles never stack layout
        // listeners.
        visibilityTracker.stopTracking()
        this.viewTreeObserver.removeOnGlobalLayoutListener(containerLayoutListener)
        super.onDetachedFromWindow()
    }

    /**
     * @suppress
     *
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Sizes are converted to dp and sent only when the bounds actually changed.
        if (changed) {
            DraraTixLog.d(TAG, "onLayout (${DisplayUtils.pxToDp(width, context)}, ${DisplayUtils.pxToDp(height, context)}) for ${(presenter as BannerPresenterImpl?)?.viewModel?.getEventName()}")
            presenter?.setContainerSize(DisplayUtils.pxToDp(width, context), DisplayUtils.pxToDp(height, context))
        }
        super.onLayout(changed, left, top, right, bottom)
    }

    /**
     * @suppress
     *
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // This also fires when an ancestor's visibility changes. The value is passed through
        // without comparing it to `tag`.
        presenter?.setContainerVisibility(visibility)
    }

    private fun trackContainerVisibility() {
        // Seeds the cache with the current visibility, so the first layout after attach sends
        // nothing unless visibility changed.
        tag = visibility
        // The listener is added on each attach and removed again on detach.
        this.viewTreeObserver.addOnGlobalLayoutListener(containerLayoutListener)
    }

    private fun internalLoadAd(bidResponse: String? = null, onResult: (Boolean) -> Unit) {
        // Reads the current laid-out size. Before the first layout these are 0, so a custom size
        // would become 0×0.
        val actualWidth = DisplayUtils.pxToDp(width, context)
        val actualHeight = DisplayUtils.pxToDp(height, context)

        DraraTixLog.d(
            TAG,
            """
      DraraTixBannerView.loadAd 
          DraraTix = ${DraraTix.getInitializationState()}
          placementName = $placementName
          definedSize = $adSize
          actualWidth = $actualWidth
          actualHeight = $actualHeight
          useCustomSize = $useCustomSize
      """
        )

        // The checks run in order: SDK state, then placement, then size. The first failure reports
        // false synchronously and leaves the presenter and `result` untouched.
        when {
            draraTix.getInitializationState() != DraraTixState.INITIALIZATION_COMPLETE -> {
                DraraTixLog.e(TAG, DraraTixErrors.SDK_NOT_INITIALIZED.toString())
                onResult(false)
                return
            }
            placementName.isBlank() -> {
                DraraTixLog.e(TAG, DraraTixErrors.PLACEMENT_NAME_NOT_SET.toString())
                onResult(false)
                return
            }
            // With the custom flag set, a null `adSize` is allowed and resolved from the measured
            // size below.
            adSize == null && !useCustomSize -> {
                DraraTixLog.e(TAG, DraraTixErrors.AD_SIZE_NOT_SET.toString())
                onResult(false)
                return
            }
            else -> {
                // For example, a null `adSize` with 320.4×49.6 dp measured gives a custom size of
                // 320×50.
                val size = adSize ?: DraraTixBannerSize.DraraTixAdSizeCustom(
                    actualWidth.roundToInt(),
                    actualHeight.roundToInt()
                )
                // Stored before loading so the presenter path can report through it.
                result = onResult
                // The existing presenter is reused without re-preparing the web view, so its
                // layout params keep their earlier values.
                presenter?.let {
                    it.loadBanner(size, actualWidth, actualHeight, bidResponse)
                } ?: run {
                    // Recreates and re-adds the web view if it is no longer a child, and applies
                    // the current size.
                    prepareWebView()
                    presenter = presenterFactory?.let { presenterFactory ->
                        presenterFactory.createBanner(_bannerView, placementName).apply {
                            // The container state is pushed before the attach and the load, so the
                            // view model starts with this view's current values.
                            viewModel.apply {
                                sendContainerSize(DisplayUtils.pxToDp(width, context), DisplayUtils.pxToDp(height, context))
                                sendParentViewChange(attachedToWindow)
                                sendContainerVisibility(visibility)
                            }
                            webView.attach(viewModel.getEventName(), null)
                            loadBanner(size, actualWidth, actualHeight, bidResponse)
                        }
                    }
                }
            }
        }
    }

    /**
     * A new web view is made on `init` or when the current one has been removed. Otherwise the
     * existing child is only resized.
     */
    private fun prepareWebView(init: Boolean = false) {
        if (init || indexOfChild(webView) == -1) {
            webView = DraraTixWebView(context, createWebView = WebViewFactory.createWebView(context))
            addView(webView)
        }
        updateWebViewSize()
    }

    /**
     * Does nothing when `adSize` is null (the custom case), leaving the web view's default params.
     * Otherwise the dp size becomes px, and the view is centered in the frame.
     */
    private fun updateWebViewSize() {
        adSize?.let {
            DraraTixLog.d(TAG, "Updating webview banner with size: ${it.width}, ${it.height}")
            FrameLayout.LayoutParams(
                    DisplayUtils.dpToPx(it.width, context),
                    DisplayUtils.dpToPx(it.height, context)
            ).apply {
                gravity = Gravity.CENTER
                webView.layoutParams = this
            }
        }
    }

    /**
     * @suppress
     *
     */
    private companion object {
        /**
         * Tag for every log line in this class.
         */
        private const val TAG = "DraraTixBannerView"
    }
}
