/*
 * Outcome carrying the rebuilt controller that now owns the placements.
 */
package com.draratix.android.sdk.initialization

import com.draratix.android.sdk.core.DraraTixController

internal class UpdateSuccess(val draraTixController : DraraTixController) : InitOutcome()
