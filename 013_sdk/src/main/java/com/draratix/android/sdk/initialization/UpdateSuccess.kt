package com.draratix.android.sdk.initialization

import com.draratix.android.sdk.core.DraraTixController

class UpdateSuccess(val draraTixController : DraraTixController) : InitOutcome()
