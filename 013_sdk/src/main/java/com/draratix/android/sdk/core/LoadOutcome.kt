package com.draratix.android.sdk.core

import com.draratix.android.sdk.initialization.InitOutcome

/**
 * How loading the core script ended: [LoadSuccess] (another controller took over),
 * [LoadFallback] (this controller runs) or [LoadFailure].
 */
internal abstract class LoadOutcome : InitOutcome()

internal object LoadFallback : LoadOutcome()

internal object LoadFailure : LoadOutcome()
