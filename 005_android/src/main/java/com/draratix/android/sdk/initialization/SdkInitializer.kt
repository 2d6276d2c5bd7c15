/*
 * Swaps a running DraraTixController for a fresh one, either from a downloaded script
 * (initializeWithTimeout) or after deleting the stored core script (handleRollback). Both paths
 * build the new controller with the old one's standalone flag and config JSON, then call
 * initialize. Only a ReusedResult counts as success. On success, every placement of the old
 * controller is repointed at the new one and added to its placement set; otherwise the new
 * controller is closed and the old one stays in use.
 */
package com.draratix.android.sdk.initialization

import com.draratix.android.sdk.analytics.CecEventDispatcher
import com.draratix.android.sdk.core.CoreScriptStore
import com.draratix.android.sdk.core.DeleteCoreJsFileAction
import com.draratix.android.sdk.core.DraraTixController
import com.draratix.android.sdk.core.ReusedResult
import com.draratix.android.sdk.network.ConnectionConfiguration
import com.draratix.android.sdk.network.DownloadSuccess
import com.draratix.android.sdk.network.NetworkClient
import com.draratix.android.sdk.placement.PlacementController
import com.draratix.android.sdk.placement.PlacementImpl
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

internal class SdkInitializer(
    private val networkClient: NetworkClient,
    private val scope: CoreScriptStore,
    private val analytics: CecEventDispatcher
) {

    suspend fun initializeWithTimeout(
        url: String,
        controller: DraraTixController,
        timeoutMs: Long
    ): UpdateResult {
        return try {
            // The limit is timeoutMs * 1000 milliseconds and covers both the fetch and the
            // controller initialization, so 5 gives a 5000 ms cap. fetchUrl receives the unscaled
            // value.
            withTimeout(timeoutMs * 1000) {
                when (val response = fetchUrl(url, timeoutMs)) {
                    is DownloadedResult -> initializeController(response.body, controller)
                    else -> UpdateErrorResult
                }
            }
        } catch (e: Exception) {
            // withTimeout's TimeoutCancellationException is an Exception, so an expired cap, like
            // any failure in fetching or initializing, ends here as UpdateErrorResult.
            UpdateErrorResult
        }
    }

    private suspend fun fetchUrl(requestUrl: String, timeout: Long): DownloadResult {
        return networkClient.fetchUrl(
            url = requestUrl,
            body = null,
            method = "GET",
            connectionConfiguration = ConnectionConfiguration(timeout = timeout.toInt())
        ).let {
            // Only a DownloadSuccess with a 2xx code yields a DownloadedResult carrying the body.
            // A 304 or a 404 gives HTTPErrorResult, as does any non-success result.
            when (it) {
                is DownloadSuccess ->
                    if (it.code in 200..299) DownloadedResult(it.data) else HTTPErrorResult()
                else -> HTTPErrorResult()
            }
        }
    }

    suspend fun initializeController(
        initUrl: String,
        oldController: DraraTixController
    ): UpdateResult {
        val newController =
            DraraTixController(
                isStandalone = oldController.applicationModule.isStandalone,
                configJsonObject = oldController.applicationModule.configJsonObject
            )

        val result = newController.initialize(initUrl)
        val success = result is ReusedResult

        // The casts require both placement controllers to be PlacementController and the new
        // placement set to be mutable; otherwise a ClassCastException is thrown.
        return if (success) {

            (oldController.applicationModule.placementController as PlacementController).placements.forEach { placement ->
                placement.draraTixController = newController
                ((newController.applicationModule.placementController as PlacementController).placements as MutableSet<PlacementImpl>).add(placement)
            }

            UpdateSuccessResult(newController)
        } else {
            // Only the new controller's resources are released; the old controller is left running
            // and is still the one in use.
            newController.applicationModule.closeable.close()
            SameVersionResult
        }
    }

    suspend fun handleRollback(oldController: DraraTixController): UpdateResult {
        DraraTixLog.v("UpdateController", "Received SDK Rollback Message.")

        // Deletion runs on the store's dispatcher. If it returns false, a CEC2 internal error is
        // dispatched and no new controller is built.
        if (!withContext(scope.dispatcher) { DeleteCoreJsFileAction(scope).invoke() }) {
            analytics.dispatchCEC2(
                ErrorType.HYPRErrorTypeSDKInternalError,
                "Rollback requested against base SDK",
                3
            )
            return SameVersionResult
        }

        // Initialize a new controller after deleting the downloaded SDK.
        val controller =
            DraraTixController(
                isStandalone = oldController.applicationModule.isStandalone,
                configJsonObject = oldController.applicationModule.configJsonObject
            )
        // Called with null instead of a URL, since the downloaded script has just been deleted.
        val result = controller.initialize(null)
        val success = result is ReusedResult

        return if (success) {
            (oldController.applicationModule.placementController as PlacementController).placements.forEach { placement ->
                placement.draraTixController = controller
                ((controller.applicationModule.placementController as PlacementController).placements as MutableSet<PlacementImpl>).add(placement)
            }

            UpdateSuccessResult(controller)
        } else {
            // Clean up this controller's resources
            controller.applicationModule.closeable.close()
            SameVersionResult
        }
    }
}
