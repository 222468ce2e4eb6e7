/*
 * Stand-in for Google Mobile Ads' banner view (an ad service that can't be had here). It fetches
 * nothing: a loaded banner is a grey bar, and each call is logged under the tag "Ads". As the
 * SDK does, it refuses to load without an ad unit id.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class AdView extends View {
  private String adUnitId;
  private AdSize adSize;

  public AdView(Context context) {
    super(context);
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdSize(AdSize adSize) {
    this.adSize = adSize;
  }

  /**
   * The real SDK fetches an ad over the network and also requires an ad size; this stub only logs.
   */
  public void loadAd(AdRequest request) {
    if (adUnitId == null) throw new IllegalStateException("no ad unit id set before loadAd");
    setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
    setBackgroundColor(Color.LTGRAY);
    Log.i("Ads", "banner " + adUnitId + " " + adSize + " loaded for " + request.getContentUrl());
  }

  public void resume() {
    Log.i("Ads", "banner resumed");
  }

  public void pause() {
    Log.i("Ads", "banner paused");
  }

  public void destroy() {
    Log.i("Ads", "banner destroyed");
  }
}
