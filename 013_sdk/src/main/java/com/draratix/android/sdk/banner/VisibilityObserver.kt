/*
 * Boolean property delegate starting at false; every assignment forwards the new value to the
 * presenter's view model, and nothing happens while the banner has no presenter.
 */
package com.draratix.android.sdk.banner

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Observes visibility changes for the associated DraraTix banner view.
 */
internal class VisibilityObserver(private val bannerView: DraraTixBannerView) : ObservableProperty<Boolean>(false){

    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        bannerView.presenter?.let {
            (it as BannerPresenterImpl).viewModel.sendParentViewChange(newValue)
        }
    }
}
