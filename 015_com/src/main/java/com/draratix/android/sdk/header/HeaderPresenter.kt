package com.draratix.android.sdk.header

/**
 * What the web traffic header reports (its buttons) and what the ad's page flow asks it to show.
 */
interface HeaderPresenter : NavigationPresenter {
    fun showNextButton()
    fun showFinishButton()
    fun hideFinishButton()
    fun updatePageCount(pageCount: Int)
    fun updatePageCountState(pageCount: Int)
    fun setCountDownTime(time: String)
    fun showProgressSpinner()
    fun showCloseOnly()
}
