/*
 * Fetches an advertising ID result away from the caller's thread and stores it on the request
 * parameter provider, or logs the failure.
 */
package com.draratix.android.sdk.analytics

import android.content.Context
import com.draratix.android.sdk.utility.AdvertisingIdFailure
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.NavigationAttempt
import com.draratix.android.sdk.utility.gaidFetcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class FetchGaidLambda(private val parameterController: RequestParamsProviderImpl, private val context: Context) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The ID is fetched on the IO dispatcher, not on the caller's dispatcher.
        val gaidFetchResult = withContext(Dispatchers.IO) {
            gaidFetcher(context)
        }
        // A NavigationAttempt result fills both fields: its url becomes advertisingId and its
        // isMainFrame becomes adIdOptedOut.
        when (gaidFetchResult) {
            is NavigationAttempt -> {
                parameterController.advertisingId = gaidFetchResult.url
                parameterController.adIdOptedOut = gaidFetchResult.isMainFrame
            }
            is AdvertisingIdFailure -> DraraTixLog.d("ParameterControllerImpl", "gaid fetched failed")
        }
    }
}
