/*
 * Factory for the Retrofit service. Each getService call builds a new Retrofit instance, reads the
 * base URL from resources at that moment, and uses Gson for JSON bodies.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import com.seldelix.appmodes.SeldelixApp;

import niamoro.mode_femmes_rondes.R;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API service on the base URL of the api_url setting. Replies are delivered on the
 * main thread, where the views they update live.
 */
public final class ApiClient {
    private ApiClient() {
    }

    public static ApiService getService() {
        // Retrofit runs enqueued callbacks through this executor, which posts each one to the main
        // looper through a new Handler.
        return new Retrofit.Builder()
                .baseUrl(SeldelixApp.getAppContext().getString(R.string.api_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build()
                .create(ApiService.class);
    }
}
