package com.draratix.android.sdk.initialization

/**
 * The result of a javascript upgrade
 */
sealed class UpgradeResult {

    /**
     * Upgrade was successful
     *
     * @property newCoreJS the new core.js
     */
    class UpgradeSuccess(val newCoreJS: String) : UpgradeResult()

    /**
     * Upgrade was failed
     *
     * @param error the error message describing the failure
     */
    class UpgradeFailure(error: String) : UpgradeResult()
}
