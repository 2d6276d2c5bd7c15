/*
 * Holds one parsed verification entry: vendor, script resources, trackings and optional
 * parameters.
 */
package com.draratix.android.sdk.model.vast

internal class AdVerification(
    val vendor: String,
    val javascriptResources: List<JavaScriptResource>,
    val trackings: List<Tracking>,
    val verificationParameters: String?,
)
