/*
 * onCreate stores the instance before anything else runs; getAppContext dereferences that field,
 * so it works only once onCreate has run.
 */
package com.seldelix.appmodes;

import android.app.Application;
import android.content.Context;

import ads.AdManager;

/**
 * The application: hands its context to the classes that have none, and has the first
 * interstitial loaded before it is needed.
 */
public class SeldelixApp extends Application {
    private static SeldelixApp instance;

    public static SeldelixApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code reached from here can already call getAppContext.
        instance = this;
        AdManager.getInstance();
    }
}
