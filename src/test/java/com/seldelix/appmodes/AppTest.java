/*
 * @Before starts a MockWebServer whose dispatcher answers from replies and logs every request,
 * then sets up storage, Picasso and permissions. @After stops the server and clears static state.
 * Replies are registered by key, and waitFor lets the main looper and background threads catch up.
 */
package com.seldelix.appmodes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;


import com.karumi.dexter.DexterActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import niamoro.mode_femmes_rondes.R;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Plays the host for the app's tests: the API server at the api_url setting (answers by
 * "METHOD /path", stats succeed), mounted storage, granted permissions, and fresh singletons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final MockWebServer server = new MockWebServer();
    /**
     * Keys are "METHOD path" including the query, such as "GET /models?page=1"; a concurrent map,
     * since the server's threads read it.
     */
    protected final Map<String, MockResponse> replies = new ConcurrentHashMap<>();
    /**
     * Each entry is the key plus the body text, which stats reads.
     */
    protected final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void startHost() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String key = request.getMethod() + " " + request.getPath();
                // Reading the body consumes it; GET requests log an empty body.
                requests.add(key + " " + request.getBody().readUtf8());
                MockResponse reply = replies.get(key);
                // A registered stats reply takes precedence over this default success.
                if (reply == null && key.equals("POST /stats"))
                    return json("{\"success\":true}");
                // Anything unregistered gets a 404, which ViewerPresenter treats as a failure.
                return reply != null ? reply : new MockResponse().setResponseCode(404);
            }
        });
        // Listens on the port of api_url, so app code reaches it unchanged.
        server.start(Uri.parse(app().getString(R.string.api_url)).getPort());
        Robolectric.setupContentProvider(PicassoProvider.class, "niamoro.mode_femmes_rondes.com.squareup.picasso");
        // Mounted, with the public folders inside the storage root as on a device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // Granted up front, so the app's permission checks pass.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopHost() throws Exception {
        server.shutdown();
        // Runs after each test, so the next one starts from the same state.
        forgetSingletons();
    }

    /** What a restart of the app's process forgets. */
    protected static void forgetSingletons() throws Exception {
        // Nulls each static instance so the next getInstance rebuilds it: the cache rereads
        // preferences and AdManager loads a new ad.
        for (Class<?> type : new Class<?>[]{data.ModelsCache.class, ads.AdManager.class,
                com.seldelix.appmodes.viewer.ViewerPresenter.class})
            reset(type, "instance");
        // Picasso.get then builds a new singleton on its next use.
        reset(Picasso.class, "singleton");
        // FileProvider keeps each authority's roots, which differ from one test to the next.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is private, hence the reflection.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static void reset(Class<?> type, String field) throws Exception {
        java.lang.reflect.Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        // A null target is allowed because these fields are static.
        instance.set(null, null);
    }

    protected static SeldelixApp app() {
        return (SeldelixApp) org.robolectric.RuntimeEnvironment.getApplication();
    }

    protected static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /** Runs the main looper, as time goes by, at least once and until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // A 5 s wall-clock budget; the assert fails the test once it is spent.
        long end = System.currentTimeMillis() + 5000;
        // The do-while runs once even if the condition already holds, so queued tasks still run.
        do {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // Real time for OkHttp threads to post their replies.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (!condition.getAsBoolean());
    }

    /** Counts the stats of a type the server received. */
    protected long stats(String type) {
        // A substring match: a stats body containing "views" in quotes counts for stats("views"),
        // whatever field holds it.
        return requests.stream().filter(r -> r.startsWith("POST /stats") && r.contains("\"" + type + "\"")).count();
    }

    /** The host's part of a permission request: its transparent activity comes up. */
    protected static void answerPermissions(Activity activity) {
        // Dexter starts its DexterActivity for the request; building that activity from the intent
        // lets the request continue.
        Intent next = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(DexterActivity.class, next).setup();
    }
}
