/*
 * Stand-in for Google Mobile Ads' AdRequest (an ad service that can't be had here): it carries
 * the content URL that the app gives.
 */
package com.google.android.gms.ads;

public class AdRequest {
  private final String contentUrl;

  private AdRequest(Builder builder) {
    contentUrl = builder.contentUrl;
  }

  public String getContentUrl() {
    return contentUrl;
  }

  public static class Builder {
    private String contentUrl;

    public Builder setContentUrl(String contentUrl) {
      this.contentUrl = contentUrl;
      return this;
    }

    public AdRequest build() {
      return new AdRequest(this);
    }
  }
}
