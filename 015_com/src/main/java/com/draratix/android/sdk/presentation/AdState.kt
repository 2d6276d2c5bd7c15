package com.draratix.android.sdk.presentation

/**
 * Represents the state of the ad.
 * @property status Returns the [String] representation of the current status.
 */
internal sealed class AdState(val status: String) {
    /**
     * The status strings are what getPresentationStatus reports, so renaming them changes that
     * output.
     */
    object Started : AdState("started")
    object Finished : AdState("finished")
    object Proscenium : AdState("proscenium")
    object NotPresenting : AdState("not_presenting")
}
