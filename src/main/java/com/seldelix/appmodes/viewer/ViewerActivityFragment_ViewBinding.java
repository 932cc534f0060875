/*
 * Binds ViewerActivityFragment's views by id and wires each button's click to the fragment's
 * package-private handler of the same role, which this class can call because it shares the
 * fragment's package. Every click goes through a DebouncingOnClickListener, which drops further
 * clicks until its posted reset runs. unbind reverses all of it: the fragment's view fields become
 * null and every listener is removed, so nothing here keeps the fragment or its views reachable.
 */
package com.seldelix.appmodes.viewer;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import niamoro.mode_femmes_rondes.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ViewerActivityFragment_ViewBinding implements Unbinder {

    /**
     * Kept only so unbind can remove their click listeners.
     */
    private View downloadButtonView;
    private View shareButtonView;
    private View likeButtonView;
    private View backButtonView;
    private ViewerActivityFragment target;

    public ViewerActivityFragment_ViewBinding(final ViewerActivityFragment target, View source) {
        this.target = target;
        // findRequiredViewAsType throws IllegalStateException when the id is absent from the
        // layout, naming the field from the description string.
        target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);

        View view = Utils.findRequiredView(source,R.id.floating_action_download,"field 'floating_action_download' and method 'download'");
        // castView throws the same kind of error if the view found is not a FloatingActionButton.
        target.floating_action_download = Utils.castView(view,R.id.floating_action_download,"field 'floating_action_download'",FloatingActionButton.class);

        downloadButtonView = view;
        downloadButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.download();
            }
        });

        view = Utils.findRequiredView(source,R.id.floating_action_share,"field 'floating_action_share' and method 'share'");
        target.floating_action_share = Utils.castView(view,R.id.floating_action_share,"field 'floating_action_share'",FloatingActionButton.class);

        shareButtonView = view;
        shareButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.share();
            }
        });

        view = Utils.findRequiredView(source,R.id.floating_action_like,"field 'floating_action_like' and method 'like'");

        target.floating_action_like = Utils.castView(view,R.id.floating_action_like,"field 'floating_action_like'",FloatingActionButton.class);

        likeButtonView = view;
        likeButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.like();
            }
        });

        view = Utils.findRequiredView(source,R.id.ic_back,"field 'ic_back' and method 'back'");
        target.ic_back = Utils.castView(view,R.id.ic_back,"field 'ic_back'", ImageView.class);

        backButtonView = view;
        backButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        target.viewpager = null;
        target.floating_action_download = null;
        target.floating_action_share = null;
        target.floating_action_like = null;
        target.ic_back = null;
        // Dropping target lets the fragment be collected even while this binding is still
        // referenced.
        target = null;
        // The listeners are removed as well, since each anonymous listener still holds the
        // fragment through the captured constructor parameter.
        for (View view : new View[]{downloadButtonView, shareButtonView, likeButtonView, backButtonView})
            view.setOnClickListener(null);
        downloadButtonView = shareButtonView = likeButtonView = backButtonView = null;
    }

}
