/*
 * Hosts the video screen by inflating the viewer layout and placing a VideosFragment in its
 * fragment container. A banner ad starts loading five seconds after creation and becomes visible
 * only once it has loaded. The activity is registered on the default EventBus from onCreate to
 * onDestroy, and in that time posted Event<Boolean> values set the adShown flag. In onBackPressed
 * that flag decides whether leaving goes straight to finish or first through an interstitial.
 */
package com.seldelix.appmodes.videos;

import ads.AdManager;
import org.greenrobot.eventbus.EventBus;
import callbacks.AdListener;
import models.Event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import niamoro.mode_femmes_rondes.R;

import org.greenrobot.eventbus.Subscribe;

public class VideosActivity extends AppCompatActivity {
    private AdView adView;
    /**
     * Bound to the main looper so the delayed banner request runs on the UI thread; onDestroy
     * clears every pending callback on it, so the load cannot run after the ad view is destroyed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean adShown;

    @Override
    public void onBackPressed() {
        // Leave right away if an ad was already shown, otherwise show one first
        if (adShown)
            finish();
        else
            AdManager.getInstance().showInterstitial(this, new AdListener() {
                // Closing and failing both end in finish, so whatever the interstitial does, the
                // back press still leaves the screen.
                @Override
                public void onClosed() {
                    finish();
                }

                @Override
                public void onFailed() {
                    finish();
                }
            });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        VideosFragment videosFragment = new VideosFragment();
        // Pairs with the unregister in onDestroy; while registered, setAdShown receives posted
        // Event<Boolean> values.
        EventBus.getDefault().register(this);
        transaction.replace(R.id.fragment, videosFragment);
        transaction.commit();
        adView = findViewById(R.id.adView);
        // The banner keeps its layout visibility until a load succeeds, and only then does
        // onAdLoaded make it visible.
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        // The delay is in milliseconds, so the banner request is sent five seconds after creation
        // unless onDestroy removes it first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adView.loadAd((new AdRequest.Builder()).build());
            }
        }, 5000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        adView.destroy();
    }

    /**
     * EventBus calls this with the boolean carried in the posted event; a true value makes the
     * next back press finish without an interstitial.
     */
    @Subscribe
    public void setAdShown(Event<Boolean> adShown) {
        this.adShown = adShown.get();
    }

}
