/*
 * Robolectric tests for VideosActivity, with each reply queued in AppTest's replies map under its
 * request line before the activity sends that request. Each test then waits on the pager, the
 * views or the recorded requests. page() builds the JSON for one page of videos, and open() starts
 * the activity on that page and waits until the pager holds the expected count.
 * fetchThroughTheAd() drives a download or share through the permission answer and the
 * interstitial dialog, and returns where the file should land. Each step that depends on a network
 * reply is awaited with waitFor rather than asserted at once.
 */
package com.seldelix.appmodes.videos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.seldelix.appmodes.AppTest;

import java.io.File;
import java.nio.file.Files;

import niamoro.mode_femmes_rondes.R;
import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class VideosActivityTest extends AppTest {
    /**
     * Served as video 1 inside a Base64 text reply of GET /files/1, and compared byte for byte
     * with the saved file, so any change in how the app decodes or writes the download shows up.
     */
    private static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
    /**
     * Set by open(), or by tests that build the activity themselves; pager is read from R.id.pager
     * after setup.
     */
    private VideosActivity activity;
    private RecyclerViewPager pager;

    private static String page(int total, int... ids) {
        StringBuilder videos = new StringBuilder();
        // An empty builder marks the first record, which gets no leading comma.
        for (int id : ids)
            videos.append(videos.length() == 0 ? "" : ",").append("{\"id\":").append(id)
                    .append(",\"path\":\"http://localhost/media/v").append(id).append(".mp4\"}");
        return "{\"success\":true,\"total\":" + total + ",\"videos\":[" + videos + "]}";
    }

    /**
     * The reply must be queued before setup(), since setup runs onCreate, which sends the first
     * POST /videos. The wait also needs a recorded request, so with expected 0, where the adapter
     * is empty from the start, it does not end before the load has even gone out.
     */
    private void open(String firstPage, int expected) {
        replies.put("POST /videos", json(firstPage));
        activity = Robolectric.buildActivity(VideosActivity.class).setup().get();
        pager = activity.findViewById(R.id.pager);
        waitFor(() -> requests.size() > 0 && pager.getAdapter().getItemCount() == expected);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * The item view for a position exists only after the pager has laid it out, so it is awaited.
     * The shadow records the path given to the VideoView and holds its listeners, which the tests
     * call directly in place of real playback.
     */
    private ShadowVideoView video(int position) {
        waitFor(() -> pager.getLayoutManager().findViewByPosition(position) != null);
        VideoView view = pager.getLayoutManager().findViewByPosition(position).findViewById(R.id.video_view);
        return shadowOf(view);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // An always-true condition is used throughout as a settle step, so work the click queued
        // can run before the caller asserts.
        waitFor(() -> true);
    }

    /**
     * Only page loads count here, because stats and file requests are recorded in the same list.
     */
    private long videoRequests() {
        return requests.stream().filter(r -> r.startsWith("POST /videos")).count();
    }

    /** Fetches video 1 by a FAB, through the permissions and the interstitial. */
    private File fetchThroughTheAd(int fab) {
        // Queued before the click, because the fetch goes out once the permission answer arrives.
        replies.put("GET /files/1", new MockResponse().setBody(Base64.encodeToString(VIDEO, Base64.DEFAULT)));
        click(fab);
        answerPermissions(activity);
        // A ProgressDialog shows while the file loads, so the interstitial is the first showing
        // dialog that is not one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        // Dismissing the dialog fires onAdClosed through its dismiss listener; the tests expect
        // the save and what follows it only after that.
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(() -> true);
        // Expected location: the download_folder string under the public Downloads directory, with
        // the file named after the last segment of video 1's path.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                activity.getString(R.string.download_folder) + "/v1.mp4");
    }

    /**
     * The first request's body asks for page 1, so paging starts at 1, not 0.
     */
    @Test
    public void openShowsTheFirstPage() {
        open(page(2, 1, 2), 2);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, visibility(R.id.loading_view));
        assertEquals(View.GONE, visibility(R.id.error_layout));
        assertTrue(requests.get(0).endsWith("{\"page\":1}"));
    }

    /**
     * An empty first page hides the loader and shows the end marker, not the error layout.
     */
    @Test
    public void openWithNoVideosShowsTheEnd() {
        open(page(0), 0);
        waitFor(() -> visibility(R.id.no_more_item) == View.VISIBLE);
        assertEquals(View.GONE, visibility(R.id.loading_view));
    }

    /**
     * A 500 on the first load shows the technical error text. The retry button then sends a new
     * POST /videos, which by then gets a one-video reply.
     */
    @Test
    public void failedOpenShowsTheErrorAndRetryLoadsAgain() {
        replies.put("POST /videos", new MockResponse().setResponseCode(500));
        activity = Robolectric.buildActivity(VideosActivity.class).setup().get();
        waitFor(() -> visibility(R.id.error_layout) == View.VISIBLE);
        assertEquals(activity.getString(R.string.technical_error),
                ((TextView) activity.findViewById(R.id.txt_error)).getText().toString());
        replies.put("POST /videos", json(page(1, 1)));
        // pager is read here because this test bypasses open().
        pager = activity.findViewById(R.id.pager);
        click(R.id.btn_retry);
        waitFor(() -> pager.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, pager.getVisibility());
    }

    /**
     * The action menu stays hidden until onPrepared; calling that by hand is expected to start
     * playback, and a tap on the item view pauses it.
     */
    @Test
    public void aPreparedVideoPlaysAndATapPausesIt() {
        open(page(1, 1), 1);
        ShadowVideoView video = video(0);
        assertEquals("http://localhost/media/v1.mp4", video.getVideoPath());
        assertEquals(View.GONE, visibility(R.id.floating_action_menu));
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.VISIBLE, visibility(R.id.floating_action_menu));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        pager.getLayoutManager().findViewByPosition(0).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
    }

    /**
     * A finished video moves the pager to position 1 and sends one views stat; the next item then
     * carries video 2's path.
     */
    @Test
    public void aFinishedVideoCountsAViewAndMovesToTheNext() {
        open(page(2, 1, 2), 2);
        video(0).getOnCompletionListener().onCompletion(null);
        waitFor(() -> pager.getCurrentPosition() == 1 && stats("views") == 1);
        assertEquals("http://localhost/media/v2.mp4", video(1).getVideoPath());
    }

    /**
     * With total 2 and one video loaded, finishing that video fetches page 2 and moves on.
     * Finishing video 2 reaches the total, so the end marker replaces the pager and no third page
     * is asked for, which the count of 2 checks.
     */
    @Test
    public void theLastFinishedVideoLoadsTheNextPageOrShowsTheEnd() {
        open(page(2, 1), 1);
        replies.put("POST /videos", json(page(2, 2)));
        video(0).getOnCompletionListener().onCompletion(null);
        waitFor(() -> pager.getAdapter().getItemCount() == 2 && pager.getCurrentPosition() == 1);
        assertTrue(requests.stream().anyMatch(r -> r.endsWith("{\"page\":2}")));
        video(1).getOnCompletionListener().onCompletion(null);
        waitFor(() -> visibility(R.id.no_more_item) == View.VISIBLE);
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(2, videoRequests());
    }

    /**
     * Reaching index 1 of the 2 loaded videos, with total 3, fetches page 2. Scrolling onto video
     * 3 then reaches the total and must not request again.
     */
    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheLast() {
        open(page(3, 1, 2), 2);
        replies.put("POST /videos", json(page(3, 3)));
        pager.smoothScrollToPosition(1);
        waitFor(() -> pager.getAdapter().getItemCount() == 3 && pager.getCurrentPosition() == 2);
        pager.smoothScrollToPosition(2);
        waitFor(() -> true);
        assertEquals(2, videoRequests());
    }

    /**
     * Opening the saved video is tried twice. With checkActivities on, Robolectric throws for an
     * intent that no activity handles, and the app shows the no-player toast. With it off, the
     * ACTION_VIEW intent is recorded.
     */
    @Test
    public void downloadSavesTheVideoAndOffersToOpenIt() throws Exception {
        open(page(1, 1), 1);
        File file = fetchThroughTheAd(R.id.floating_action_download);
        assertArrayEquals(VIDEO, Files.readAllBytes(file.toPath()));
        // The saved file is also handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.toString()));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(app()).checkActivities(true);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(activity.getString(R.string.aucune_app_pour_lirevideo), ShadowToast.getTextOfLatestToast());
        shadowOf(app()).checkActivities(false);
        // The button's click closed the dialog, so it is shown again before the second try.
        offer.show();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The file is passed through the app's content provider, not as a file URI.
        assertEquals("niamoro.mode_femmes_rondes.provider", intent.getData().getAuthority());
        // Opening the download sends one shares stat.
        waitFor(() -> stats("shares") == 1);
    }

    /**
     * Text that is not Base64 makes the decode fail. Only the progress dialog ever shows, it is
     * hidden again, and no stats request goes out.
     */
    @Test
    public void aMalformedFileShowsNoDialogAndRecordsNothing() {
        open(page(1, 1), 1);
        replies.put("GET /files/1", new MockResponse().setBody("not base64 !"));
        click(R.id.floating_action_download);
        answerPermissions(activity);
        waitFor(() -> requests.stream().anyMatch(r -> r.startsWith("GET /files/1")));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        assertEquals(0, requests.stream().filter(r -> r.startsWith("POST /stats")).count());
    }

    /**
     * Sharing sends ACTION_SEND with the saved file's URI as EXTRA_STREAM, plus one downloads
     * stat. With checkActivities on, a second share has no receiver and ends in the same toast as
     * opening does.
     */
    @Test
    public void shareSendsTheSavedVideo() {
        open(page(1, 1), 1);
        File file = fetchThroughTheAd(R.id.floating_action_share);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString().endsWith("/" + file.getName()));
        waitFor(() -> stats("downloads") == 1);
        shadowOf(app()).checkActivities(true);
        fetchThroughTheAd(R.id.floating_action_share);
        assertEquals(activity.getString(R.string.aucune_app_pour_lirevideo), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The progress dialog shows at once on the click and hides when the stats reply arrives. It
     * does so both after a favories stat and after a 500.
     */
    @Test
    public void likeRecordsAFavoriteBehindTheProgressDialog() {
        open(page(1, 1), 1);
        View like = activity.findViewById(R.id.floating_action_like);
        like.performClick();
        // The same dialog object is shown again on the second like, so keeping this reference is
        // enough.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> stats("favories") == 1 && !progress.isShowing());
        replies.put("POST /stats", new MockResponse().setResponseCode(500));
        like.performClick();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
    }

    /**
     * The banner stays hidden until AdView reports its load. Back on the first activity shows the
     * interstitial instead of finishing, and closing the ad finishes the activity. second was
     * built before that back press and still finishes at once on its own back, so the one
     * interstitial counts across activities.
     */
    @Test
    public void backShowsAnInterstitialOnceAndTheBannerShowsAfterItsLoad() {
        open(page(1, 1), 1);
        assertEquals(View.GONE, visibility(R.id.adView));
        waitFor(() -> visibility(R.id.adView) == View.VISIBLE);
        VideosActivity second = Robolectric.buildActivity(VideosActivity.class).setup().get();
        activity.onBackPressed();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertFalse(activity.isFinishing());
        ad.dismiss();
        waitFor(activity::isFinishing);
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }
}
