/*
 * Robolectric tests for ViewerActivity, mostly reached the way the app reaches it: StartActivity
 * fetches the first models page and starts the viewer, and start() replays that started intent.
 * models() builds a models reply. The @Before method serves one small PNG for m1 to m4 and marks
 * both intro dialogs as already seen, and fetch() drives a download or share up to the permission
 * answer. State outlives a single activity in the ModelsCache singleton, the favorites database
 * and the preferences, and several tests check it by reopening the viewer or after
 * forgetSingletons().
 */
package com.seldelix.appmodes.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seldelix.appmodes.AppTest;
import com.seldelix.appmodes.StartActivity;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;

import data.ModelsCache;
import db.DatabaseHelper;
import db.FavoritesDao;
import models.Model;
import niamoro.mode_femmes_rondes.R;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class ViewerActivityTest extends AppTest {
    /**
     * Kept so the intro test can pause and resume the same activity.
     */
    private ActivityController<ViewerActivity> controller;
    private ViewerActivity activity;
    private ViewPager pager;

    /**
     * A models reply has no total. The urls carry port 8080, and the like test's Picasso
     * invalidation uses the same string, so the two must match.
     */
    private static String models(int... ids) {
        StringBuilder models = new StringBuilder();
        for (int id : ids)
            models.append(models.length() == 0 ? "" : ",").append("{\"id\":").append(id)
                    .append(",\"url\":\"http://localhost:8080/media/m").append(id).append(".png\"}");
        return "{\"success\":true,\"models\":[" + models + "]}";
    }

    /**
     * Runs before each test, and again in the failed-download test to restore the replies it
     * removed. One 4x4 PNG is encoded once and served for m1 to m4. Both first-use flags are set
     * to false so the intro dialogs stay closed, and commit() writes synchronously, before any
     * activity reads the preferences.
     */
    @Before
    public void serveImagesToAUserWhoSawTheIntros() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        for (int id = 1; id <= 4; id++)
            replies.put("GET /media/m" + id + ".png", new MockResponse().setHeader("Content-Type", "image/png")
                    .setBody(new Buffer().write(png.toByteArray())));
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(Utils.isFirstTimeUsedActivity, false)
                .putBoolean(Utils.isFirstTimeUsedActivity1, false).commit();
    }

    /** Launches the app's start with the given first page of models, then the viewer it opens. */
    private void start(int... ids) {
        // StartActivity requests page 1 by query string, starts the viewer and finishes; the
        // viewer is then built from the intent it started.
        replies.put("GET /models?page=1", json(models(ids)));
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(start::isFinishing);
        open(shadowOf(start).getNextStartedActivity());
    }

    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume; the controller stays for
        // later pause and resume.
        controller = Robolectric.buildActivity(ViewerActivity.class, intent).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.viewpager);
        waitFor(() -> true);
    }

    private boolean requested(String request) {
        return requests.stream().anyMatch(r -> r.startsWith(request));
    }

    /**
     * Reads which drawable resource the like button was given, so floating_like and ic_liked tell
     * not liked from liked.
     */
    private int likeIcon() {
        FloatingActionButton like = activity.findViewById(R.id.floating_action_like);
        return shadowOf(like.getDrawable()).getCreatedFromResId();
    }

    /**
     * Skips ProgressDialogs, which show during loads, and waits for the next dialog that is
     * showing.
     */
    private Dialog shownDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    private String shownMessage() {
        return ((TextView) shownDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The start opens the viewer at index 0 under this extra. After forgetSingletons() the cache
     * still holds both models and the next page number, 2. A second StartActivity then finishes at
     * once, and only one models request is made in total.
     */
    @Test
    public void theStartLoadsTheFirstPageOnceAndOpensTheViewerAtModelZero() throws Exception {
        start(1, 2);
        assertEquals(0, activity.getIntent().getIntExtra("seldelix.modeafrique.viewer.SELECTED_MODELE", -1));
        assertEquals(2, pager.getAdapter().getCount());
        forgetSingletons();
        assertEquals(2, ModelsCache.getInstance().getModels().size());
        assertEquals(2, ModelsCache.getInstance().getPaging().getPage());
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(1, requests.stream().filter(r -> r.startsWith("GET /models")).count());
    }

    /**
     * Each model shown sends one views stat: one for the first model, and a second after moving to
     * item 1. A viewer opened without the index extra starts at item 0.
     */
    @Test
    public void theViewerShowsEachModelAndCountsItsViews() {
        start(1, 2, 3);
        waitFor(() -> stats("views") == 1 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        assertTrue(requested("GET /media/m1.png"));
        assertEquals(R.drawable.floating_like, likeIcon());
        pager.setCurrentItem(1);
        waitFor(() -> stats("views") == 2);
        open(new Intent(app(), ViewerActivity.class));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void theLastModelLoadsTheNextPageMarkingFavorites() {
        start(1, 2);
        // Model 3 is stored as a favorite before page 2 ever arrives, so the page must mark it by
        // id.
        new FavoritesDao().addFavorite(new com.google.gson.Gson().fromJson("{\"id\":3,\"localPath\":\"m3.png\"}",
                Model.class), new DatabaseHelper(app()));
        // The first try at page 2 fails: the progress dialog closes and the adapter keeps its 2
        // models.
        replies.put("GET /models?page=2", new MockResponse().setResponseCode(500));
        pager.setCurrentItem(1);
        waitFor(() -> requested("GET /models?page=2") && !((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertEquals(2, pager.getAdapter().getCount());
        // Cleared so the image checks below see only requests made after the retry.
        requests.clear();
        replies.put("GET /models?page=2", json(models(3, 4)));
        // Leaving the last item and returning to it triggers the retry.
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        waitFor(() -> pager.getAdapter().getCount() == 4);
        // A loaded page moves the cache's next page to 3; model 3 comes out a favorite and model 4
        // does not.
        assertEquals(3, ModelsCache.getInstance().getPaging().getPage());
        assertTrue(ModelsCache.getInstance().getModels().get(2).isFavorite());
        assertFalse(ModelsCache.getInstance().getModels().get(3).isFavorite());
        pager.setCurrentItem(2);
        // The favorite shows the liked icon, and its image is expected from the local copy rather
        // than the server, while m4 is still requested.
        assertEquals(R.drawable.ic_liked, likeIcon());
        waitFor(() -> requested("GET /media/m4.png"));
        assertFalse(requested("GET /media/m3.png"));
    }

    /** Fetches model 1 by a FAB, through the permissions; returns where it is saved. */
    private File fetch(int fab) {
        // Every fetch starts on a fresh viewer at model 1, and a dialog is already showing before
        // the permissions are answered.
        start(1, 2);
        activity.findViewById(fab).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answerPermissions(activity);
        // Expected location: download_folder under the public Downloads directory, with the file
        // named m1.png.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                activity.getString(R.string.download_folder) + "/m1.png");
    }

    /**
     * Closes the interstitial and lets what follows it run.
     */
    private void closeTheAd() {
        shownDialog().dismiss();
        waitFor(() -> true);
    }

    /**
     * After the ad, the saved image is opened with ACTION_VIEW, with its content URI given both as
     * data and as EXTRA_STREAM, and one downloads stat is sent.
     */
    @Test
    public void downloadSavesTheImageAndViewsItAfterTheAd() {
        File file = fetch(R.id.floating_action_download);
        closeTheAd();
        assertTrue(file.exists());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/m1.png"));
        assertEquals(intent.getParcelableExtra(Intent.EXTRA_STREAM), intent.getData());
        waitFor(() -> stats("downloads") == 1);
    }

    @Test
    public void aFailedOrUnsavedDownloadShowsTheFailureDialog() {
        // Two failures end in the same message: first no reply for m1, then, with replies
        // restored, unmounted external storage. Neither one sends a downloads stat.
        replies.remove("GET /media/m1.png");
        fetch(R.id.floating_action_download);
        assertEquals(activity.getString(R.string.echec_message_share), shownMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // Puts the m1 reply back, so only the storage state makes the second try fail.
        serveImagesToAUserWhoSawTheIntros();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        waitFor(() -> true);
        activity.findViewById(R.id.floating_action_download).performClick();
        answerPermissions(activity);
        assertEquals(activity.getString(R.string.echec_message_share), shownMessage());
        assertEquals(0, stats("downloads"));
    }

    @Test
    public void shareSendsTheImageAfterTheAd() {
        // Sharing sends ACTION_SEND after the ad, plus one shares stat.
        fetch(R.id.floating_action_share);
        closeTheAd();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        waitFor(() -> stats("shares") == 1);
    }

    @Test
    public void likeKeepsTheModelOfflineAndUnlikeForgetsIt() throws Exception {
        start(1, 2);
        DatabaseHelper database = new DatabaseHelper(app());
        // The picture comes from the network, slowly, while collections run.
        waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        // Evicts the image from Picasso's memory cache so the like has to fetch it again; the key
        // is the url that models() builds.
        Picasso.get().invalidate("http://localhost:8080/media/m1.png");
        // The one-second delay keeps that fetch in flight across several checks of the wait below.
        replies.get("GET /media/m1.png").setBodyDelay(1, java.util.concurrent.TimeUnit.SECONDS);
        activity.findViewById(R.id.floating_action_like).performClick();
        waitFor(() -> {
            System.gc();
            return stats("favories") == 1;
        });
        assertEquals(R.drawable.ic_liked, likeIcon());
        // A like stores the model's file name in the database and keeps the image as the file that
        // Utils.favoriteFile names.
        assertEquals("m1.png", new FavoritesDao().findLocalPath(1, database));
        assertTrue(Utils.favoriteFile("m1.png").exists());
        forgetSingletons();
        // The favorite flag still holds after forgetSingletons().
        assertTrue(ModelsCache.getInstance().getModels().get(0).isFavorite());
        // Unliking asks first; the positive button deletes the row and the file and restores the
        // not-liked icon.
        activity.findViewById(R.id.floating_action_like).performClick();
        waitFor(() -> true);
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertNull(new FavoritesDao().findLocalPath(1, database));
        assertFalse(Utils.favoriteFile("m1.png").exists());
        assertEquals(R.drawable.floating_like, likeIcon());
    }

    @Test
    public void theIntroDialogsShowOnceEach() {
        // Clearing the preferences unsets both intro flags.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();
        start(1, 2);
        assertEquals(activity.getString(R.string.swipe_info), shownMessage());
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(() -> true);
        // The offline hint waits for the next resume after the swipe hint is closed. A third
        // resume shows nothing new, so the latest dialog is still the closed offline one.
        controller.pause().resume();
        assertEquals(activity.getString(R.string.offline_info), shownMessage());
        Dialog offline = ShadowDialog.getLatestDialog();
        offline.dismiss();
        waitFor(() -> true);
        controller.pause().resume();
        waitFor(() -> true);
        assertEquals(offline, ShadowDialog.getLatestDialog());
    }

    /**
     * first stays underneath the second viewer, which is built before first's back press. first's
     * banner appears after its load, its back shows the interstitial, and closing that finishes
     * first. The second viewer's back then finishes at once, because the interstitial was already
     * used.
     */
    @Test
    public void backShowsAnInterstitialOnceAndTheBannerShowsAfterItsLoad() {
        start(1, 2);
        ViewerActivity first = activity;
        open(new Intent(app(), ViewerActivity.class));
        assertEquals(View.GONE, first.findViewById(R.id.adView).getVisibility());
        waitFor(() -> first.findViewById(R.id.adView).getVisibility() == View.VISIBLE);
        first.onBackPressed();
        assertFalse(first.isFinishing());
        closeTheAd();
        assertTrue(first.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
