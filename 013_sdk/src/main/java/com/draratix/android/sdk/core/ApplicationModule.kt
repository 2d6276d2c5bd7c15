package com.draratix.android.sdk.core

import com.draratix.android.sdk.api.data.RequiredInfo
import android.content.Context
import com.draratix.android.sdk.activity.ActivityResultParams
import com.draratix.android.sdk.activity.ImageCacheLaunchParams
import com.draratix.android.sdk.analytics.AnalyticsSender
import com.draratix.android.sdk.analytics.CecErrorReporter
import com.draratix.android.sdk.analytics.ParameterControllerImpl
import com.draratix.android.sdk.api.data.Ad
import com.draratix.android.sdk.api.data.AdUnit
import com.draratix.android.sdk.api.data.UiComponents
import com.draratix.android.sdk.audio.SharedAudioManager
import com.draratix.android.sdk.consent.ConsentController
import com.draratix.android.sdk.core.js.JavaScriptEngine
import com.draratix.android.sdk.fullscreen.FullscreenEventPublisher
import com.draratix.android.sdk.initialization.InitializationController
import com.draratix.android.sdk.initialization.UpdateController
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.om.OmController
import com.draratix.android.sdk.placement.PlacementController
import com.draratix.android.sdk.powersavemode.PowerSaveObserver
import com.draratix.android.sdk.preferences.SharedDataController
import com.draratix.android.sdk.presentation.ActivityResultListener
import com.draratix.android.sdk.presentation.DefaultPresentationController
import com.draratix.android.sdk.presentation.ViewModelBridge
import com.draratix.android.sdk.presentation.PresenterFactory
import com.draratix.android.sdk.utility.AdSessionStore
import com.draratix.android.sdk.utility.ImageMemoryCache
import com.draratix.android.sdk.webview.DraraTixWebViewFactory
import kotlinx.coroutines.CoroutineScope

/**
 * Every component of one running SDK, built once by [DefaultApplicationModule].
 */
internal interface ApplicationModule {
    val context: Context
    val distributorId: String
    val scope: CoroutineScope
    val networkController: NetworkController
    val jsEngine: JavaScriptEngine
    val errorCaptureController: CecErrorReporter
    val powerSaveModeListener: PowerSaveObserver
    val initializationController: InitializationController
    val preferenceController: SharedDataController
    val consentController: ConsentController
    val storageHelper: StorageHelper
    val eventController: AnalyticsSender
    val placementController: PlacementController
    val parameterController: ParameterControllerImpl
    val audioManager: SharedAudioManager
    val imageCacheManager: ImageMemoryCache
    val updateController: UpdateController
    var omManager: OmController?
    val storePictureManager: AdSessionStore
    val presenterFactory: PresenterFactory
    val webViewFactory: DraraTixWebViewFactory
    val appLifecycleController: AppLifecycleHandler

    fun createActivityController(activityResultListener: ActivityResultListener, uiComponents: UiComponents): ActivityResultParams

    fun createRequiredInfoActivityController(activityResultListener: ActivityResultListener, imageCacheManager: ImageMemoryCache, uiComponents: UiComponents, requiredInformation: List<RequiredInfo>): ImageCacheLaunchParams

    fun createFullScreenActivityController(applicationModule: ApplicationModule, ad: AdUnit, activityResultListener: DefaultPresentationController, eventPublisher: ViewModelBridge, fullScreenSharedConnector: FullscreenEventPublisher): ApplicationModuleDelegate
}
