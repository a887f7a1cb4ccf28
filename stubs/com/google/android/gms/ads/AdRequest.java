// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (play-services-ads): an
// empty request, as the stand-in InterstitialAd fetches nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
