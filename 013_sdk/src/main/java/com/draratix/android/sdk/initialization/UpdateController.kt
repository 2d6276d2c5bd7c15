/*
 * Downloads a replacement core script and, if it loads, builds a new controller that takes over
 * the caller's placements. Rollback deletes the stored core file and rebuilds with a null script.
 * UpdateSuccess carries the new controller, and PlacementsInitialized keeps the existing one.
 * SdkInitialized is returned when anything throws, the deadline included. The caller's controller
 * is never closed here.
 */
package com.draratix.android.sdk.initialization

import com.draratix.android.sdk.analytics.CecErrorReporter
import com.draratix.android.sdk.core.DraraTixController
import com.draratix.android.sdk.core.LoadFallback
import com.draratix.android.sdk.core.StorageHelper
import com.draratix.android.sdk.network.ConnectionConfiguration
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.network.NetworkResponse
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

internal class UpdateController(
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
            // The timeout is taken in seconds: 10 becomes 10000 ms, used both as the overall
            // deadline and as the request read timeout.
            withTimeout(defaultLoadTimeout * 1000) {
                when (val jsUpdate = fetchConfig(baseURL, defaultLoadTimeout * 1000)) {
                    is JavascriptUpdateSucceeded -> {
                        // Anything other than UpdateSuccess from the rebuild falls back to keeping
                        // the current controller and its placements.
                        when (val update = updateController(jsUpdate.newCoreJS, draraTixController)) {
                            is UpdateSuccess -> update
                            else -> PlacementsInitialized.INSTANCE
                        }
                    }
                    else -> PlacementsInitialized.INSTANCE
                }
            }
        } catch (ex: Exception) {
            // Also catches the TimeoutCancellationException from withTimeout, so callers get an
            // outcome instead of an exception.
            SdkInitialized.INSTANCE
        }

    private suspend fun fetchConfig(baseUrl: String, defaultLoadTimeout: Long): SdkInitState {
        // GET request, dispatched on the IO dispatcher by the network controller
        val connectionResponse = networkController.getRequest(
            baseUrl,
            ConnectionConfiguration(readTimeout = defaultLoadTimeout.toInt())
        )

        // Only a Success whose status is 2xx counts; a Success with 304 or 404, for example, is
        // treated as a failed update.
        return if (connectionResponse is NetworkResponse.Success && connectionResponse.code in 200..299) {
            JavascriptUpdateSucceeded(connectionResponse.value)
        } else {
            JavascriptUpdateFailed()
        }
    }

    private suspend fun updateController(newCore: String, draraTixController: DraraTixController): InitOutcome {
        val context = draraTixController.applicationModule.context
        // A fresh controller is built from the same context and distributor id, so the running one
        // stays usable if the new core is rejected.
        val controller = DraraTixController(context, draraTixController.applicationModule.distributorId)
        return when (controller.initializeCore(newCore)) {
            is LoadFallback -> {
                // Each existing placement is re-pointed at the new controller and added to its
                // list; the old controller's list is left as it is.
                draraTixController.applicationModule.placementController.placements.map {
                    it.placementDelegate = controller
                    controller.applicationModule.placementController.placements.add(it)
                }

                UpdateSuccess(controller)
            }
            else -> {
                // The rejected controller's engine is closed so it is not left running alongside
                // the current one.
                controller.applicationModule.jsEngine.close()
                PlacementsInitialized.INSTANCE
            }
        }
    }
    /**
     * Handle a rollback message
     */
    suspend fun handleRollback(draraTixController: DraraTixController): InitOutcome {
        DraraTixLog.d("UpdateController", "Received SDK Rollback Message.")
        // reset to baseURL version
        val deleted = withContext(storageHelper.ioDispatcher) {
            storageHelper.deleteCoreJsFile()
        }

        // If no stored core file was deleted, there is nothing to roll back from, so the current
        // controller is kept and an error is reported.
        if (!deleted) {
            errorCaptureController.reportError(
                ErrorType.HYPRErrorTypeSDKInternalError,
                "Rollback requested against base SDK",
                3
            )
            return PlacementsInitialized.INSTANCE
        }

        val context = draraTixController.applicationModule.context
        val controller = DraraTixController(context, draraTixController.applicationModule.distributorId)
        // Passing null gives the new controller no downloaded script to load.
        return when (controller.initializeCore(null)) {
            is LoadFallback -> {
                draraTixController.applicationModule.placementController.placements.map {
                    it.placementDelegate = controller
                    controller.applicationModule.placementController.placements.add(it)
                }

                UpdateSuccess(controller)
            }
            else -> {
                controller.applicationModule.jsEngine.close()
                PlacementsInitialized.INSTANCE
            }
        }
    }
}
