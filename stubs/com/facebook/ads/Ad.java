// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (not served by any registry).
// Ad services are not rebuilt here: see InterstitialAd and NativeAd.
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
