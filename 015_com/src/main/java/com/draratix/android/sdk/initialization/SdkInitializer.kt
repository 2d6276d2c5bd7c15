package com.draratix.android.sdk.initialization

import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.core.CoreComponent
import com.draratix.android.sdk.core.PresentationModule
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.network.NetworkResult
import com.draratix.android.sdk.network.RequestSettings
import com.draratix.android.sdk.placement.PlacementImpl
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.withTimeout

class SdkInitializer(
    private val networkController: NetworkController,
    private val storageHelper: PresentationModule,
    private val errorCaptureController: ClientErrorController
) : InitializationState {

    /**
     * initialize performs all the steps of initialization in order, beginning with an attempt to upgrade to the newly
     * available corejs.
     *
     * @param endpointUrl The URL to the core js endpoint.
     * @param oldController The [CoreComponent] currently set up in the application.
     * @param consentStatus The [ConsentStatus] available for this controller.
     * @param timeoutSeconds Time in seconds that this initialize method has to complete.
     *                       If the timeout expires, initialize will return [InitResult.FailureResult].
     * @return [InitResult] indicating whether the initialization was successful.
     */
    override suspend fun initialize(
        endpointUrl: String,
        oldController: CoreComponent,
        consentStatus: ConsentStatus,
        timeoutSeconds: Long
    ): InitResult {
        return try {
            // withTimeout throws TimeoutCancellationException, which is an Exception, so a timeout
            // lands in the catch below as FailureResult. The seconds are turned into milliseconds,
            // e.g. 30 becomes 30000.
            withTimeout(timeoutSeconds * 1000) {
                // The same millisecond budget is handed to the request as its connect timeout, so
                // the fetch alone can use up the whole window.
                when (val upgradeResult = upgradeJavascript(endpointUrl, timeoutSeconds * 1000)) {
                    is UpgradeResult.UpgradeSuccess -> {
                        val result = createControllerAndMigrate(upgradeResult.newCoreJS, oldController,
                            consentStatus)
                        if (result is InitResult.SuccessResult) {
                            result
                        } else {
                            InitResult.NoOpResult
                        }
                    }
                    is UpgradeResult.UpgradeFailure -> {
                        InitResult.NoOpResult
                    }
                }
            }
        } catch (ex: Exception) {
            InitResult.FailureResult
        }
    }

    /**
     * upgradeJavascript is responsible for fetching new corejs from the network layer for the purpose
     * of upgrading. It will return an [UpgradeResult] indicating that either the upgrade worked, or that it failed.
     *
     * @param endpointUrl The URL for the core Js endpoint.
     * @param timeout The request timeout in ms.
     * @return [UpgradeResult.UpgradeSuccess] if the core js was successfully retrieved, otherwise
     * [UpgradeResult.UpgradeFailure].
     */
    suspend fun upgradeJavascript(endpointUrl: String, timeout: Long): UpgradeResult {
        val result = networkController.load(endpointUrl, RequestSettings(connectTimeout = timeout.toInt()))

        return if (result is NetworkResult.NetworkSuccess && result.isSuccessful()) {
            // Only a successful response reaches this cast; a body that is not a String throws
            // here and is caught in initialize.
            val success = result.body as String
            UpgradeResult.UpgradeSuccess(success)
        } else {
            UpgradeResult.UpgradeFailure("Error upgrading javascript with unsuccessful network response.")
        }
    }

    /**
     * createControllerAndMigrate is responsible for attempting to create a new [CoreComponent]
     * with the given core js. It will then migrate all placements of the old controller to the new controller.
     * If the new controller fails to initialize, it is destroyed.
     *
     * @param newCoreJs The string of Js which should be loaded into the new [CoreComponent].
     * @param oldController The [CoreComponent] currently set up in the application.
     * @param consentStatus The [ConsentStatus] available for this controller.
     * @return [InitResult.SuccessResult] if the method successfully
     * initializes a new CoreComponent and migrates it, otherwise [InitResult.NoOpResult].
     */
    suspend fun createControllerAndMigrate(
        newCoreJs: String,
        oldController: CoreComponent,
        consentStatus: ConsentStatus
    ): InitResult {
        val newController = CoreComponent(
            oldController.presentationModule.getStorage(),
            oldController.presentationModule.getPlatformData(),
            oldController.presentationModule.getConfig(),
            consentStatus,
        )

        // Only ControllerResultReady counts as success; any other result discards the new
        // controller.
        val controllerResult = newController.initialize(newCoreJs)
        return if (controllerResult is CoreComponent.ControllerError.ControllerResultReady) {
            // migrate placements to the new controller
            oldController.presentationModule.getPlacementRegistry().placements.forEach { placement ->
                placement.delegate = newController
                (newController.presentationModule.getPlacementRegistry().placements as MutableSet<PlacementImpl>)
                    .add(placement)
            }
            InitResult.SuccessResult(newController)
        } else {
            // Destroying the unused controller leaves the old one as the only live controller.
            newController.destroy()
            InitResult.NoOpResult
        }
    }

    /**
     * handleRollback is responsible for interpreting a rollback request and either
     * performing the rollback or reporting an error if a rollback is not allowed.
     */
    override suspend fun handleRollback(coreComponent: CoreComponent, consentStatus: ConsentStatus): InitResult {
        DraraTixLog.v("Received SDK Rollback Message.")

        return if (storageHelper.isRollbackAllowed()) {
            val newController = CoreComponent(
                coreComponent.presentationModule.getStorage(),
                coreComponent.presentationModule.getPlatformData(),
                coreComponent.presentationModule.getConfig(),
                consentStatus,
            )

            // A rollback builds the controller with null instead of fetched core js.
            val controllerResult = newController.initialize(coreJs = null)
            return if (controllerResult is CoreComponent.ControllerError.ControllerResultReady) {
                // migrate placements to the new controller
                coreComponent.presentationModule.getPlacementRegistry().placements.forEach { placement ->
                    placement.delegate = newController
                    (newController.presentationModule.getPlacementRegistry().placements as MutableSet<PlacementImpl>)
                        .add(placement)
                }
                InitResult.SuccessResult(newController)
            } else {
                newController.destroy()
                InitResult.NoOpResult
            }
        } else {
            // A refused rollback is reported as an internal error and nothing is changed.
            errorCaptureController.report(
                ErrorType.HYPRErrorTypeSDKInternalError,
                "Rollback requested against base SDK",
                3
            )
            InitResult.NoOpResult
        }
    }
}
