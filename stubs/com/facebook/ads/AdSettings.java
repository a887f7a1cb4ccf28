// Stand-in for Facebook Audience Network's com.facebook.ads.AdSettings: the stand-in ads are
// the same on every device, so a test device changes nothing.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
    }
}
