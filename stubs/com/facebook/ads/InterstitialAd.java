// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd (no ad is fetched or
// shown). loadAd() reports onAdLoaded on the main thread after it returns, isAdLoaded() then
// answers true, and show() reports onInterstitialDisplayed and then onInterstitialDismissed at once.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends StandInAd {

    /**
     * The placement ID is ignored here; the real class loads ads for that placement.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public boolean show() {
        if (!mLoaded) {
            return false;
        }
        mLoaded = false;
        ((InterstitialAdListener) mListener).onInterstitialDisplayed(this);
        ((InterstitialAdListener) mListener).onInterstitialDismissed(this);
        return true;
    }
}
