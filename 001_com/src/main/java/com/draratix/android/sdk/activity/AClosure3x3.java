package com.draratix.android.sdk.activity;

/**
 * Runnable that hands the captured string back to the outer owner, so the call can be posted to
 * another thread.
 */
final class AClosure3x3 implements Runnable {
	final /* synthetic */ String value;
	final /* synthetic */ a$3 parent;

	AClosure3x3(final a$3 parent, final String value) {
		this.parent = parent;
		this.value = value;
	}

	@Override
	public final void run() {
		a.access$2900(this.parent.this$0, this.value);
	}
}
