/*
 * Receives the advertising id lookup result on the main thread, stores it in ApiHelper, then lets
 * the listener send the pending offers request.
 */
package com.draratix.android.sdk.utility;

/*package*/ final class GaidFetchedCallback implements FetchGAIDTask.FetchGAIDListener {
	final ApiHelper apiHelper;
	final ApiHelper.OnGaidFetchedListener listener;

	/*package*/ GaidFetchedCallback(final ApiHelper apiHelper, final ApiHelper.OnGaidFetchedListener listener) {
		this.apiHelper = apiHelper;
		this.listener = listener;
	}

	@Override
	public void onResult(final String gaid, boolean optedOutGaid) {
		Utils.assertRunningOnMainThread();

		if (gaid != null) {
			apiHelper.setGaid(gaid);
			apiHelper.setOptedOutGaid(optedOutGaid);
		} else {
			apiHelper.setGaid(null);
		}

		listener.onGaidFetched();
	}
}
