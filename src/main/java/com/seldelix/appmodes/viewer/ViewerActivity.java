/*
 * Hosts ViewerActivityFragment and passes it the selected index from the launching intent, with
 * two ads around it. A banner starts loading 5 seconds after creation and is made visible once it
 * has loaded. A back press finishes at once if an EventBus event has reported an ad as already
 * shown; otherwise an interstitial is requested first, and the activity finishes when it closes or
 * fails. The bus registration and the delayed ad load are both undone in onDestroy.
 */
package com.seldelix.appmodes.viewer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import callbacks.AdListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import models.Wrapper;

import niamoro.mode_femmes_rondes.R;

import org.greenrobot.eventbus.Subscribe;

import ads.AdManager;

public class ViewerActivity extends AppCompatActivity {

    private AdView adView;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Written only by setAdShown from the bus; it stays false until such an event arrives.
     */
    private boolean adShown;

    @Override
    public void onBackPressed() {

        if (adShown)
            finish();
        else {
            AdManager.getInstance().showInterstitial(this, new AdListener() {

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
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        Fragment fragment = new ViewerActivityFragment();

        Bundle bundle = new Bundle();
        // Registered here and unregistered in onDestroy, so setAdShown receives events only while
        // the activity exists.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // Forwards the selected index under the same key the fragment reads. If the intent lacks
        // it, 0 is used, the fragment's own fallback.
        bundle.putInt(
                "seldelix.modeafrique.viewer.SELECTED_MODELE",
                getIntent().getIntExtra("seldelix.modeafrique.viewer.SELECTED_MODELE",0)
        );

        fragment.setArguments(bundle);

        fragmentTransaction.replace(
                R.id.fragment,
                fragment
        );

        fragmentTransaction.commit();

        adView = findViewById(R.id.adView);

        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        // Delays the banner request by 5000 ms; onDestroy removes this pending callback so it
        // cannot load into a destroyed AdView.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adView.loadAd(new AdRequest.Builder().build());
            }
        },5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        adView.destroy();
    }

    /**
     * EventBus matches on the erased Wrapper class, so every Wrapper posted on the default bus is
     * delivered here.
     */
    @Subscribe
    public void setAdShown(Wrapper<Boolean> event){
        adShown = event.getItem();
    }
}
