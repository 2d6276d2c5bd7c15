package com.draratix.android.sdk.initialization

import com.draratix.android.sdk.analytics.CecErrorReporter
import com.draratix.android.sdk.core.DraraTixController
import com.draratix.android.sdk.core.LoadFallback
import com.draratix.android.sdk.core.StorageHelper
import com.draratix.android.sdk.network.ConnectionConfiguration
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.network.SuccessResponse
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class UpdateController(
    private val networkController: NetworkController,
    private val storageHelper: StorageHelper,
    private val errorCaptureController: CecErrorReporter
) {
    /**
     * Attempts to initialize the SDK or update the core JS.
     *
     * @param baseURL The URL to initialize or update against
     * @param draraTixController The controller to update if a later version of core JS is available
     * @param defaultLoadTimeout The time out value for the initialization loading.
     * @return The outcome of the initialization or update.
     */
    suspend fun initializeWithTimeout(
        baseURL: String,
        draraTixController: DraraTixController,
        defaultLoadTimeout: Long
    ) =
        try {
            withTimeout(defaultLoadTimeout * 1000) {
                when (val jsUpdate = fetchConfig(baseURL, defaultLoadTimeout * 1000)) {
                    is JavascriptUpdateSucceeded -> {
                        when (val update = updateController(jsUpdate.newCoreJS, draraTixController)) {
                            is UpdateSuccess -> update
                            else -> PlacementsInitialized
                        }
                    }
                    else -> PlacementsInitialized
                }
            }
        } catch (ex: Exception) {
            SdkInitialized
        }

    private suspend fun fetchConfig(baseUrl: String, defaultLoadTimeout: Long): SdkInitState {
        // GET request, dispatched on the IO dispatcher by the network controller
        val connectionResponse = networkController.getRequest(
            baseUrl,
            ConnectionConfiguration(timeout = defaultLoadTimeout.toInt())
        )

        return if (connectionResponse is SuccessResponse && connectionResponse.responseCode in 200..299) {
            JavascriptUpdateSucceeded(connectionResponse.body as String)
        } else {
            JavascriptUpdateFailed()
        }
    }

    private suspend fun updateController(newCore: String, draraTixController: DraraTixController): InitOutcome {
        val context = draraTixController.applicationModule.context
        val controller = DraraTixController(context, draraTixController.applicationModule.distributorId)
        return when (controller.initializeCore(newCore)) {
            is LoadFallback -> {
                draraTixController.placementController.placements.map {
                    it.placementDelegate = controller
                    controller.placementController.placements.add(it)
                }

                UpdateSuccess(controller)
            }
            else -> {
                controller.jsInterpreter.close()
                PlacementsInitialized
            }
        }
    }
    /**
     * Handle a rollback message
     */
    suspend fun handleRollback(draraTixController: DraraTixController): InitOutcome {
        DraraTixLog.v("UpdateController", "Received SDK Rollback Message.")
        // reset to baseURL version
        val deleted = withContext(storageHelper.ioDispatcher) {
            storageHelper.deleteCoreJsFile()
        }

        if (!deleted) {
            errorCaptureController.reportError(
                ErrorType.HYPRErrorTypeSDKInternalError,
                "Rollback requested against base SDK",
                3
            )
            return PlacementsInitialized
        }

        val context = draraTixController.applicationModule.context
        val controller = DraraTixController(context, draraTixController.applicationModule.distributorId)
        return when (controller.initializeCore(null)) {
            is LoadFallback -> {
                draraTixController.placementController.placements.map {
                    it.placementDelegate = controller
                    controller.placementController.placements.add(it)
                }

                UpdateSuccess(controller)
            }
            else -> {
                controller.jsInterpreter.close()
                PlacementsInitialized
            }
        }
    }
}
