// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd (no ad is fetched).
// loadAd() reports onAdLoaded on the main thread after it returns; the ad's texts are empty and
// it has no icon, so nothing is displayed or registered.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd extends StandInAd {

    /**
     * The placement ID is ignored; the real class loads its ad for it.
     */
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public String getAdTitle() {
        return "";
    }

    public String getAdSocialContext() {
        return "";
    }

    public String getAdBody() {
        return "";
    }

    public String getAdCallToAction() {
        return "";
    }

    public Image getAdIcon() {
        return null;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public static class Image {
    }
}
