package com.seldelix.appmodes.viewer;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import niamoro.mode_femmes_rondes.R;

import x1.b_2;
import x1.c_2;

/**
 * Binds the fragment's four views and forwards their clicks. The fields and click methods are
 * package-private, so this class must stay in the fragment's package.
 */
public class ViewerActivityFragment_ViewBinding implements Unbinder {

    private View downloadButtonView;
    private View shareButtonView;
    private View likeButtonView;
    private View backButtonView;

    public ViewerActivityFragment_ViewBinding(final ViewerActivityFragment target, View source) {
        target.viewpager = c_2.c(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);

        // Each view is looked up once, then cast into the field and given its click listener. The
        // ids here must match the fragment's @BindView and @OnClick ids.
        View view = c_2.b(source,R.id.floating_action_download,"field 'floating_action_download' and method 'download'");
        target.floating_action_download = c_2.a(view,R.id.floating_action_download,"field 'floating_action_download'",FloatingActionButton.class);

        // The view is kept in a field as well as in target, so the binding holds its own reference
        // to every view it set a listener on.
        downloadButtonView = view;
        downloadButtonView.setOnClickListener(new b_2() {
            @Override
            public void b(View view) {
                target.download();
            }
        });

        view = c_2.b(source,R.id.floating_action_share,"field 'floating_action_share' and method 'share'");
        target.floating_action_share = c_2.a(view,R.id.floating_action_share,"field 'floating_action_share'",FloatingActionButton.class);

        shareButtonView = view;
        shareButtonView.setOnClickListener(new b_2() {
            @Override
            public void b(View view) {
                target.share();
            }
        });

        view = c_2.b(source,R.id.floating_action_like,"field 'floating_action_like' and method 'like'");

        target.floating_action_like = c_2.a(view,R.id.floating_action_like,"field 'floating_action_like'",FloatingActionButton.class);

        likeButtonView = view;
        likeButtonView.setOnClickListener(new b_2() {
            @Override
            public void b(View view) {
                target.like();
            }
        });

        view = c_2.b(source,R.id.ic_back,"field 'ic_back' and method 'back'");
        target.ic_back = c_2.a(view,R.id.ic_back,"field 'ic_back'", ImageView.class);

        backButtonView = view;
        backButtonView.setOnClickListener(new b_2() {
            @Override
            public void b(View view) {
                target.back();
            }
        });
    }

}
