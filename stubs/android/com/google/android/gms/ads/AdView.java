// Stand-in for Google Mobile Ads (not served here): a banner that serves a blank ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * A grey banner; a load always succeeds and is reported on the main thread.
 */
public class AdView extends View {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Always succeeds; the real AdView fetches an ad and can fail.
        post(listener::onAdLoaded);
    }

    /** A blank ad holds nothing to release. */
    public void destroy() {
    }
}
