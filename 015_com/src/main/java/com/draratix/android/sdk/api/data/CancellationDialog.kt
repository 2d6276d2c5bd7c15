/*
 * Holds the message, exit and continue texts parsed from an ad's cancellation_dialog JSON.
 */
package com.draratix.android.sdk.api.data

import java.io.Serializable

class CancellationDialog(val messageText: String, val exitText: String, val continueText: String) : Serializable
