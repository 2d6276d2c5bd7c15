package com.draratix.android.sdk.header

import com.draratix.android.sdk.mvp.MvpView

/**
 * The web traffic header as its [HeaderPresenter] drives it: title, page count, countdown, next,
 * finish and close buttons, progress spinner.
 */
interface HeaderView : MvpView<HeaderPresenter> {
    fun setTitleText(text: String)
    fun setMinHeight(minHeight: Int)
    fun setBackgroundColor(color: Int)
    fun setPageCount(count: Int, color: Int)
    fun setPageCountState(index: Int, color: Int)
    fun hidePageCount()
    fun showNextButton(text: String, color: Int, chevronColor: Int, minHeight: Int, minWidth: Int)
    fun hideNextButton()
    fun setCountDown(countDown: String)
    fun hideCountDown()
    fun showFinishButton(text: String, color: Int, chevronColor: Int, minHeight: Int, minWidth: Int)
    fun hideFinishButton()
    fun showCloseButton(color: Int)
    fun hideCloseButton()
    fun showProgressSpinner(color: Int)
    fun showProgressSpinner()
    fun hideProgressSpinner()
}
