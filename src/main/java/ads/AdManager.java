/*
 * Keeps one interstitial ad loaded and shows it on demand. The constructor starts the first load
 * and every close starts the next. showInterstitial either reports failure at once or keeps the
 * caller's listener, which the close callback then notifies.
 */
package ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.greenrobot.eventbus.EventBus;

import callbacks.AdListener;
import models.Wrapper;

/**
 * Shows the app's interstitial ads. Once one was shown, a Wrapper(true) on the event bus tells the
 * screens; the next ad is loaded when it closes.
 */
public class AdManager {
    private static AdManager instance;
    private final InterstitialAd interstitial = new InterstitialAd();
    private AdListener listener;

    private AdManager() {
        interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                // Reload before notifying, so the next show finds an ad already loading or loaded.
                interstitial.loadAd(new AdRequest.Builder().build());
                listener.onClosed();
            }
        });
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    public static AdManager getInstance() {
        if (instance == null)
            instance = new AdManager();
        return instance;
    }

    public void showInterstitial(Activity activity, AdListener listener) {
        if (!interstitial.isLoaded()) {
            listener.onFailed();
            return;
        }
        // Kept only when an ad is really shown; each show replaces the previous caller's listener.
        this.listener = listener;
        interstitial.show(activity);
        // Posted right after show, not when the ad closes.
        EventBus.getDefault().post(new Wrapper<>(true));
    }
}
