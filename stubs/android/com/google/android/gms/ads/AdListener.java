// Stand-in for Google Mobile Ads (not served here): the listener of the stand-in ads.
package com.google.android.gms.ads;

/**
 * Told when an ad has loaded and when an interstitial was closed.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
