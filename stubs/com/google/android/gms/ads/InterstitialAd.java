/*
 * Stand-in for Google Mobile Ads' interstitial (an ad service that can't be had here). It fetches
 * nothing: it is loaded once loadAd is called and no longer once shown; each call is logged
 * under the tag "Ads".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
  private String adUnitId;
  private boolean loaded;

  public InterstitialAd(Context context) {
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void loadAd(AdRequest request) {
    // The real SDK loads over the network, later; here the ad counts as loaded at once.
    loaded = true;
    Log.i("Ads", "interstitial " + adUnitId + " loaded for " + request.getContentUrl());
  }

  public boolean isLoaded() {
    return loaded;
  }

  public void show() {
    if (loaded) {
      loaded = false;
      Log.i("Ads", "interstitial " + adUnitId + " shown");
    }
  }
}
