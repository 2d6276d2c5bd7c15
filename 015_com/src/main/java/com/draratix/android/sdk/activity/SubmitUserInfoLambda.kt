package com.draratix.android.sdk.activity

import com.draratix.android.sdk.model.CompositeParams
import com.draratix.android.sdk.model.RequestContextParams
import com.draratix.android.sdk.model.RequiredDataParams

/**
 * Lambda class that submits the user info form values, together with the
 * scope's parameters, to the scope's presentUrl
 * @property parameters User inputted form values
 * @property scope The scope providing the parameters and the listener
 * @constructor Creates an instance of [SubmitUserInfoLambda]
 */
class SubmitUserInfoLambda(
    private val parameters: Map<String, String>,
    private val scope: RequiredInformationCoroutineScope
) {
    /**
     * Form values, platform data and preloaded VAST data are merged with a "userInfoSubmission"
     * request context, and the resulting parameters go to presentUrl as a string.
     */
    suspend operator fun invoke() {
        scope.activityResultListener.presentUrl(
            CompositeParams(
                RequiredDataParams(parameters),
                scope.platformData,
                scope.preloadedVastData,
                RequestContextParams("userInfoSubmission")
            ).getParameters().toString()
        )
    }
}
