/*
 * OkHttp callback for the CTA sharing request that is sent when Learn More is tapped. A failure is
 * only logged, and a response runs no code, so the outcome of the request never changes the
 * viewer.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.DraraTixLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

final class VastCtaSharingCallback
  implements Callback
{
  final VastLearnMoreListener listener;

  VastCtaSharingCallback(VastLearnMoreListener listener)
  {
    this.listener = listener;
  }

  public final void onFailure(Call call, IOException e)
  {
    DraraTixLog.e(e);
  }

  public final void onResponse(Call call, Response response)
    throws IOException
  {
  }
}
