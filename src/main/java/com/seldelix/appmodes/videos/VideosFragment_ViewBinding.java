/*
 * Wires VideosFragment to its layout. The constructor finds each required view by id, stores it in
 * the fragment's fields, and attaches debouncing click listeners. These call clickDownload for the
 * three action buttons, back for the back icon and retry for the retry button. Its own references
 * to those five clicked views let unbind remove their listeners after clearing the fragment's
 * fields.
 */
package com.seldelix.appmodes.videos;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import niamoro.mode_femmes_rondes.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VideosFragment_ViewBinding implements Unbinder {
  private VideosFragment target;

  /**
   * The clicked views are kept here as well because retryView has no fragment field, and unbind
   * needs all five to detach their listeners.
   */
  private View downloadView;

  private View shareView;

  private View likeView;

  private View backView;

  private View retryView;

  public VideosFragment_ViewBinding(final VideosFragment target, View source) {
    View view;
    this.target = target;
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", RecyclerViewPager.class);
    target.error_layout = Utils.findRequiredView(source, R.id.error_layout, "field 'error_layout'");
    target.loading_view = Utils.findRequiredView(source, R.id.loading_view, "field 'loading_view'");
    target.no_more_item = Utils.findRequiredView(source, R.id.no_more_item, "field 'no_more_item'");
    target.floating_action_menu = Utils.findRequiredView(source, R.id.floating_action_menu, "field 'floating_action_menu'");
    // The description names both the field and the method so that a missing id is reported with
    // both.
    view = Utils.findRequiredView(source, R.id.floating_action_download, "field 'floating_action_download' and method 'clickDownload'");
    target.floating_action_download = Utils.castView(view, R.id.floating_action_download, "field 'floating_action_download'", FloatingActionButton.class);
    downloadView = view;
    // DebouncingOnClickListener drops a second click that arrives before the first is handled, so
    // a quick double tap does not start two downloads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDownload(p0);
      }
    });
    // The same method as the download button; clickDownload tells the buttons apart by the clicked
    // view's id.
    view = Utils.findRequiredView(source, R.id.floating_action_share, "field 'floating_action_share' and method 'clickDownload'");
    target.floating_action_share = Utils.castView(view, R.id.floating_action_share, "field 'floating_action_share'", FloatingActionButton.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDownload(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.floating_action_like, "field 'floating_action_like' and method 'clickDownload'");
    target.floating_action_like = Utils.castView(view, R.id.floating_action_like, "field 'floating_action_like'", FloatingActionButton.class);
    likeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDownload(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ic_back, "field 'ic_back' and method 'back'");
    target.ic_back = Utils.castView(view, R.id.ic_back, "field 'ic_back'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    // Shows the message passed to hideLoading when it is not null.
    target.txtError = Utils.findRequiredViewAsType(source, R.id.txt_error, "field 'txtError'", TextView.class);
    // Bound only for its click listener; the fragment keeps no field for the retry button.
    view = Utils.findRequiredView(source, R.id.btn_retry, "method 'retry'");
    retryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retry();
      }
    });
  }

  /**
   * Clears the fragment's view fields, then detaches the five click listeners so the views no
   * longer reach the fragment through them, and finally drops its own references.
   */
  @Override
  public void unbind() {
    target.pager = null;
    target.error_layout = null;
    target.loading_view = null;
    target.no_more_item = null;
    target.floating_action_menu = null;
    target.floating_action_download = null;
    target.floating_action_share = null;
    target.floating_action_like = null;
    target.ic_back = null;
    target.txtError = null;
    target = null;
    for (View view : new View[]{downloadView, shareView, likeView, backView, retryView})
      view.setOnClickListener(null);
    downloadView = shareView = likeView = backView = retryView = null;
  }
}
