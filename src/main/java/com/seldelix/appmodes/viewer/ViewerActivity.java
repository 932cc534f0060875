package com.seldelix.appmodes.viewer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import callbacks.AdCallback;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import models.Wrapper;

import niamoro.mode_femmes_rondes.R;

import org.greenrobot.eventbus.Subscribe;

import utils.AdsManager;

/**
 * Hosts ViewerActivityFragment and a banner ad. Leaving via back shows an interstitial first
 * unless adShown is set.
 */
public class ViewerActivity extends AppCompatActivity {

    private AdView adView;

    private boolean adShown;

    @Override
    public void onBackPressed() {

        // adShown is set only through the Wrapper<Boolean> event below. finish runs whether the
        // interstitial closes or fails, so back always ends the activity.
        if (adShown)
            finish();
        else {
            AdsManager.getInstance().showInterstitial(this, new AdCallback() {

                @Override
                public void onAdClosed() {
                    finish();
                }

                @Override
                public void onAdFailed() {
                    finish();
                }
            });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);

        FragmentTransaction fragmentTransaction = V().l();

        Fragment fragment = new ViewerActivityFragment();

        Bundle bundle = new Bundle();
        w9.c_2.c().o(this);
        // Forwards the selected index under the same key the fragment reads. If the intent lacks
        // it, 1 is used, not the fragment's own fallback of 0.
        bundle.putInt(
                "seldelix.modeafrique.viewer.SELECTED_MODELE",
                getIntent().getIntExtra("seldelix.modeafrique.viewer.SELECTED_MODELE",1)
        );

        fragment.c2(bundle);

        fragmentTransaction.p(
                R.id.fragment,
                fragment
        );

        fragmentTransaction.h();

        adView = findViewById(R.id.adView);

        adView.setAdListener(new h4.c_2() {
            @Override
            public void s() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        // The banner request starts 5000 ms after creation. The listener above is what makes the
        // banner VISIBLE.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                adView.loadAd(new AdRequest.Builder().build());
            }
        },5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        w9.c_2.c().q(this);
    }

    @Subscribe
    public void setAdShown(Wrapper<Boolean> event){
        // Assigning to the primitive field unboxes the item, so a null item throws
        // NullPointerException.
        adShown = event.getItem();
    }
}
