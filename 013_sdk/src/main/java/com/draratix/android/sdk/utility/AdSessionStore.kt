package com.draratix.android.sdk.utility

import android.content.Context
import com.draratix.android.sdk.network.NetworkController

/**
 * What an ad session stores on the device (the pictures an ad asks to keep): the context to store
 * them in and the network controller that downloads them.
 */
internal class AdSessionStore(val context: Context, val networkController: NetworkController)
