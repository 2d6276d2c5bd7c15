/*
 * Receives the result of a PlayerRequestTask for a VAST offer. On success with a non-null catalog
 * URL, it copies the URL and the trampoline's viewing id, duration-update probability and token
 * onto the controller. In every other case it reports a load error and logs the offer id.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.Trampoline;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.PlayerRequestTask;
import com.draratix.android.sdk.utility.Utils;

final class VastCatalogFrameListener
  implements PlayerRequestTask.PlayerRequestTaskListener
{
  final Offer offer;
  final DraraTixVastViewController controller;

  VastCatalogFrameListener(DraraTixVastViewController controller, Offer offer)
  {
    this.controller = controller;
    this.offer = offer;
  }

  public final void onComplete(boolean success, String catalogUrl, Trampoline trampoline)
  {
    Utils.assertRunningOnMainThread();
    if ((success) && (catalogUrl != null))
    {
      this.controller.catalogUrl = catalogUrl;
      // Stored as a string; VastPositionUpdateTask turns it back into an int with
      // Integer.parseInt.
      this.controller.viewingId = Integer.toString(trampoline.viewingId);
      this.controller.probabilityOfDurationUpdate = trampoline.probabilityOfDurationUpdate;
      this.controller.token = trampoline.token;
      return;
    }
    this.controller.onLoadError();
    DraraTixLog.e("Error with call to catalog frame for vast with offer id: " + this.offer.id);
  }
}
