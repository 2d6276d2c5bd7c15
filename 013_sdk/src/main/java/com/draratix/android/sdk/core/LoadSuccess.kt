/*
 * Success case of LoadOutcome, carrying the resulting DraraTixController.
 */
package com.draratix.android.sdk.core

internal class LoadSuccess(val draraTixController: DraraTixController) : LoadOutcome()
