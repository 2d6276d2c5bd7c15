package com.draratix.android.sdk.header

/**
 * Receives the web traffic header's button taps.
 */
interface NavigationPresenter {
    fun onNextClicked()
    fun onCloseClicked()
    fun onFinishClicked()
}
