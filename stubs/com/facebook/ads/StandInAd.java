// Part of the Audience Network stand-ins (no class of that SDK): what InterstitialAd and NativeAd
// share. loadAd() fetches nothing; it reports onAdLoaded on the main thread after it returns.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class StandInAd implements Ad {
    AdListener mListener;
    boolean mLoaded;

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                mListener.onAdLoaded(StandInAd.this);
            }
        });
    }
}
