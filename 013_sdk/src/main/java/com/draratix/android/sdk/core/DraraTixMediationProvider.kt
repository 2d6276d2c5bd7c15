package com.draratix.android.sdk.core

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming these values, since mediation adapters refer
 * to them by name.
 */
@Keep
object DraraTixMediationProvider {

    /**
     * IronSource Mediation Value
     */
    const val IRON_SOURCE = "ironsource"

    /**
     * AdMob Mediation Value
     */
    const val ADMOB = "admob"

    /**
     * Chartboost Mediation Value
     */
    const val CHARTBOOST = "chartboost"

    /**
     * Applovin MAX Mediation Value
     */
    const val APPLOVIN_MAX = "applovin_max"

    /**
     * Fyber Mediation Value
     */
    const val FYBER = "fyber"

    /**
     * Unity Mediation Value
     */
    const val UNITY = "unity"

}
