/*
 * Waits for the launcher to finish and replays the intent it started to build the viewer. It then
 * waits for the first picture and opens the video feed on its own. Waiting relies on settle, which
 * advances the paused main looper while real sleeps let network and image threads deliver.
 */
package com.seldelix.appmodes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.seldelix.appmodes.videos.VideosActivity;
import com.seldelix.appmodes.viewer.ViewerActivity;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import niamoro.mode_femmes_rondes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host here, Robolectric, against the API server that the api_url setting
 * names (stubs/ApiServer.java): the launcher start, which opens the viewer, then the video feed,
 * and prints what each screen shows. A start, not a test: `mvn -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // Picasso.get takes its context from this provider, so the provider must be registered
        // first.
        Robolectric.setupContentProvider(PicassoProvider.class, "niamoro.mode_femmes_rondes.com.squareup.picasso");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // openViewer finishes the launcher after starting the viewer.
        settle(start::isFinishing);
        // Built from the intent the launcher started, so it carries the selected-model extra.
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        ViewPager models = viewer.findViewById(R.id.viewpager);
        // Done once the first page's ImageView has a drawable, meaning Picasso delivered the
        // picture.
        settle(() -> models.getChildCount() > 0 && ((ImageView) models.getChildAt(0)).getDrawable() != null);
        print(viewer, models.getAdapter().getCount());
        VideosActivity videos = Robolectric.buildActivity(VideosActivity.class).setup().get();
        settle(() -> videos.findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
        print(videos, ((RecyclerView) videos.findViewById(R.id.pager)).getAdapter().getItemCount());
    }

    /** Lets the main looper run, as time goes by, until the condition holds or 10 s have passed. */
    private static void settle(BooleanSupplier condition) {
        // At most 100 rounds; on timeout it returns quietly, and the printout shows whatever is
        // there.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            // Advances the looper's clock by 100 ms and runs the tasks due by then, including
            // delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // Real time for OkHttp and Picasso threads to post their results.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void print(Activity activity, int items) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": the pager holds " + items + " items");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Hidden views and their children are skipped.
        if (!view.isShown())
            return;
        // Only ids whose top byte is 0x7f, the package byte of the app's own resources, are named,
        // so framework ids are skipped.
        if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getResources().getResourceEntryName(view.getId()) + text);
        }
        // Children share the parent's indent, giving a flat list.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
