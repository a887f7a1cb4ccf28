// Stand-in for Facebook Audience Network's com.facebook.ads.MediaView: a plain view (usable in
// layouts) that shows nothing, as the stand-in NativeAd has no media.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
    }
}
