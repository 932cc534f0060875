/*
 * Connects a VideosAdapter.VideoHolder to the views of its item layout. The constructor looks up
 * the video, loading and error views by id and stores them in the holder's fields, and unbind
 * clears those fields and the stored holder. All three lookups are required, so the item layout
 * must contain each id.
 */
package com.seldelix.appmodes.videos;

import android.view.View;
import android.widget.VideoView;

import butterknife.Unbinder;

import niamoro.mode_femmes_rondes.R;

import butterknife.internal.Utils;

public class VideosAdapter$VideoHolder_ViewBinding implements Unbinder {
  private VideosAdapter.VideoHolder target;

  public VideosAdapter$VideoHolder_ViewBinding(VideosAdapter.VideoHolder target, View source) {
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", VideoView.class);
    target.loading_layout = Utils.findRequiredView(source, R.id.loading_view, "field 'loading_layout'");
    target.error_layout = Utils.findRequiredView(source, R.id.error_layout, "field 'error_layout'");
    this.target = target;
  }

  @Override
  public void unbind() {
    target.mVideoView = null;
    target.loading_layout = null;
    target.error_layout = null;
    target = null;
  }
}
