/*
 * Asks the parameter controller's gaidController for the advertising id and stores the result back
 * on that controller, so later reads of gaid and adIdOptedOut see it. An AdIdInfo result fills
 * both fields, and a DefaultUtils result only logs the failure and leaves them unchanged.
 */
package com.draratix.android.sdk.analytics

import android.content.Context
import com.draratix.android.sdk.utility.AdIdInfo
import com.draratix.android.sdk.utility.DefaultUtils
import com.draratix.android.sdk.utility.DraraTixLog

internal class GaidFetchCoroutine(private val parameterController: ParameterControllerImpl, private val context: Context){
    suspend fun fetchGaid() {
        when (val gaidInfo = parameterController.gaidController.fetch()) {
            is AdIdInfo -> {
                parameterController.gaid = gaidInfo.googleAdId
                parameterController.adIdOptedOut = gaidInfo.limitAdTracking
            }
            is DefaultUtils -> DraraTixLog.d("ParameterControllerImpl", "gaid fetched failed")
        }
    }
}
