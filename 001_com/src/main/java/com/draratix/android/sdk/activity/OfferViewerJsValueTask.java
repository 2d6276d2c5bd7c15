/*
 * Runnable that, when run, hands the captured string to the activity held by the parent listener
 * through a static accessor method.
 */
package com.draratix.android.sdk.activity;

final class OfferViewerJsValueTask implements Runnable {
	final /* synthetic */ String value;
	final /* synthetic */ OfferViewerJsEventListener parent;

	OfferViewerJsValueTask(final OfferViewerJsEventListener parent, final String value) {
		this.parent = parent;
		this.value = value;
	}

	@Override
	public final void run() {
		OfferViewerActivity.access$2900(this.parent.activity, this.value);
	}
}
