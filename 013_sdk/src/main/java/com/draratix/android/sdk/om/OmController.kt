package com.draratix.android.sdk.om

import com.draratix.android.sdk.network.NetworkController
import com.iab.omid.library.jungroup.adsession.Partner
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * Open Measurement for the ads shown: the partner the SDK was activated with, and what the
 * measurement sessions use to fetch the measurement script.
 */
internal class OmController(
    val partner: Partner,
    val networkController: NetworkController,
    val scope: CoroutineScope,
    val ioDispatcher: CoroutineDispatcher
)
