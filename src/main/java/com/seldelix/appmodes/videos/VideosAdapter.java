/*
 * Feeds Event<VideoModel> items to the video pager, with one full item view per video. Each
 * VideoHolder shows its loading view, sets the video path and starts playback once the player is
 * prepared, and a tap on the item toggles between pause and play. Progress goes back to the
 * VideoListener in this order: onVideoLoading when an item is bound, onVideoReady when it is
 * prepared, and onVideoCompleted with the holder's position when playback ends.
 */
package com.seldelix.appmodes.videos;

import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldelix.appmodes.common.adapters.BaseAdapter;
import com.seldelix.appmodes.common.adapters.BaseViewHolder;

import models.Event;
import models.VideoModel;

import java.util.List;

import niamoro.mode_femmes_rondes.R;

public class VideosAdapter extends BaseAdapter {
    private VideoListener listener;
    private VideosActivity activity;
    /**
     * Every holder sends its playback events to this listener; the activity is used only to post
     * the setting of the video path onto its UI thread.
     */
    protected VideosAdapter(List<Event> list, VideoListener listener, VideosActivity activity) {
        super(list);
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_item_view, parent, false);
        return new VideoHolder(view);
    }

    final class VideoHolder extends BaseViewHolder<Event<VideoModel>> {
        @BindView(R.id.video_view)
        VideoView mVideoView;
        @BindView(R.id.loading_view)
        View loading_layout;
        @BindView(R.id.error_layout)
        View error_layout;

        protected VideoHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this::togglePlayback);
        }

        /**
         * Reports the finished position first, then suspends the player so its media resources are
         * released until a new path is set on the next bind.
         */
        private void onCompletion(MediaPlayer mediaPlayer) {
            listener.onVideoCompleted(getAdapterPosition());
            mVideoView.suspend();
        }

        private void setVideoSource(VideoModel videoModel) {
            mVideoView.setVideoPath(videoModel.getPath());
        }

        private void togglePlayback(View view) {
            if (mVideoView.isPlaying())
                mVideoView.pause();
            else
                mVideoView.start();
        }

        /**
         * Listeners are reassigned on every bind because holders are recycled; the prepared
         * callback captures this item's model, so the ready event names the video that was just
         * bound.
         */
        @Override
        public void bind(Event<VideoModel> item) {
            super.bind(item);
            VideoModel videoModel = item.get();
            mVideoView.setOnCompletionListener(this::onCompletion);
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    loading_layout.setVisibility(View.GONE);
                    listener.onVideoReady(videoModel);
                    mVideoView.start();
                }
            });
            // Shows the loading view and hides any earlier error view before loading begins; the
            // prepared callback hides the loading view again.
            loading_layout.setVisibility(View.VISIBLE);
            error_layout.setVisibility(View.GONE);
            listener.onVideoLoading();
            // Posted through the activity so the path is set on the UI thread; once preparation
            // finishes, onPrepared starts playback without a tap.
            activity.runOnUiThread(() -> setVideoSource(videoModel));
        }
    }

    /**
     * The fragment implements this, hiding or showing its action menu on loading and ready, and
     * advancing or asking for a page on completion.
     */
    public interface VideoListener {
        void onVideoLoading();

        void onVideoReady(VideoModel videoModel);

        void onVideoCompleted(int i);
    }
}
