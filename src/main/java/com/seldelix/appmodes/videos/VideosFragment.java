/*
 * Runs a vertically paged video feed. VideoPresenter loads pages of VideoModel through a shared
 * PageLoader and answers through the VideoView2 callbacks, which append to both the videos list
 * and the adapter's items. The page number advances after each delivered page, and hasMore, set
 * from the running total, gates further loads when the list reaches its end or the last video
 * finishes. The floating buttons act on the video at the pager's current position: download and
 * share ask for storage permissions, fetch the file and save it to Downloads, while like records a
 * favorites event.
 */
package com.seldelix.appmodes.videos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seldelix.appmodes.SeldelixApp;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import ads.AdManager;
import callbacks.AdListener;
import models.Event;
import models.VideoModel;
import requests.EventRecord;
import requests.PageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import niamoro.mode_femmes_rondes.R;

public class VideosFragment extends Fragment implements VideoView2, VideosAdapter.VideoListener, RecyclerViewPager.OnPageChangedListener {
    @BindView(R.id.error_layout)
    View error_layout;
    @BindView(R.id.ic_back)
    ImageView ic_back;
    @BindView(R.id.pager)
    RecyclerViewPager pager;
    @BindView(R.id.loading_view)
    View loading_view;
    @BindView(R.id.no_more_item)
    View no_more_item;
    @BindView(R.id.floating_action_menu)
    View floating_action_menu;
    @BindView(R.id.floating_action_download)
    FloatingActionButton floating_action_download;
    @BindView(R.id.floating_action_like)
    FloatingActionButton floating_action_like;
    @BindView(R.id.floating_action_share)
    FloatingActionButton floating_action_share;
    @BindView(R.id.txt_error)
    TextView txtError;
    /**
     * Created in onCreateView and attached to this fragment, so its answers come back through the
     * VideoView2 methods below.
     */
    private VideoPresenter presenter;
    private LinearLayoutManager layoutManager;
    private VideosAdapter adapter;
    /**
     * The VideoView on the current page. It is set on each page change, or looked up on the first
     * button press, and the lifecycle callbacks pause, resume or suspend it.
     */
    private VideoView currentVideoView;
    private ProgressDialog progressDialog;
    /**
     * Shared with every presenter load; showModels and showMoreModels increase its page after each
     * delivered page, so the next request asks for the following one.
     */
    private PageLoader pageLoader;
    // True while the server still has more videos than are loaded
    private boolean hasMore;

    /**
     * Mirrors the models appended to the adapter, so that a pager position can index it to find
     * the current video.
     */
    private List<VideoModel> videos;
    /**
     * The video the last button press or completion referred to; the permission callback and
     * saveVideoToDownloads read it later.
     */
    private VideoModel currentVideo;

    /**
     * The Dexter error itself is not shown; the user sees only a generic toast.
     */
    private void showPermissionError(DexterError error) {
        Toast.makeText(getContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes the dialog before leaving for the system settings page.
     */
    private void onSettingsClicked(DialogInterface dialog, int which) {
        dialog.cancel();
        openAppSettings();
    }

    private static void onCancelClicked(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Called when scrolling stops at the end of the list; while hasMore is false, no further page
     * is requested.
     */
    private void loadNextPage() {
        if (hasMore)
            presenter.reloadModels(pageLoader);
    }

    /**
     * Opens this app's details page in system settings, where storage permissions can be granted
     * by hand after a permanent denial.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    /**
     * share is true for the share button and false for download, and is passed on to
     * fetchVideoFile. The rationale step is skipped by continuing the request at once. Granting
     * both permissions fetches currentVideo's file, and a permanent denial opens the dialog that
     * points to settings. Both checks are run, so after a plain denial neither applies and nothing
     * happens.
     */
    private void checkPermissionsAndSave(boolean share) {
        Dexter.withActivity(getActivity()).withPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .withListener(new MultiplePermissionsListener() {
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }

                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            presenter.fetchVideoFile(currentVideo.getId(), share);
                        }

                        if (report.isAnyPermissionPermanentlyDenied()) {
                            showPermissionDialog();
                        }

                    }
                }).withErrorListener(error -> showPermissionError(error)).onSameThread().check();
    }

    /**
     * Writes the bytes to a folder under the public Downloads directory and returns the full path,
     * or an empty string when storage is not mounted or writing fails. The name keeps the path's
     * last slash: for a path ending "/clips/a.mp4", videoName is "/a.mp4", and that is appended
     * after Fpath and a separator to form the returned path.
     */
    private String saveVideoToDownloads(byte[] bytes) {
        String videoName = currentVideo.getPath().substring(currentVideo.getPath().lastIndexOf("/"));
        String Fpath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Fpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    + File.separator + SeldelixApp.getInstance().getString(R.string.download_folder);
            File dir = new File(Fpath);
            dir.mkdirs();
            File file = new File(dir, videoName);
            // Deleting first means a new download with the same name replaces the old file instead
            // of failing on createNewFile.
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
                FileOutputStream ostream = new FileOutputStream(file);
                try {
                    ostream.write(bytes);
                    ostream.flush();
                } finally {
                    ostream.close();
                }
                // Asks the media scanner to index the new file so other apps can list it.
                MediaScannerConnection.scanFile(getContext(), new String[]{file.toString()}, new String[]{file.getName()}, null);
                return Fpath + File.separator + videoName;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), getString(R.string.technical_error), Toast.LENGTH_SHORT).show();
                return "";
            }
        }
        return "";
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.need_permissions);
        builder.setMessage(R.string.need_permissions_message);
        builder.setPositiveButton(R.string.goto_settings, (dialog, which) -> onSettingsClicked(dialog, which));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onCancelClicked(dialog, which));
        builder.show();
    }

    /**
     * Wraps each model in an Event, keeping their order; this is the item type the adapter's
     * holders bind.
     */
    private List<Event<VideoModel>> toVideoItems(List<VideoModel> models) {
        List<Event<VideoModel>> list = new ArrayList<>();
        for (VideoModel videoModel : models) {
            list.add(new Event<>(videoModel));
        }
        return list;
    }

    /**
     * Called with the fetched file bytes. It saves them, builds an ACTION_SEND intent carrying a
     * FileProvider content URI of the saved file, and starts it after the interstitial closes or
     * fails. If saving returned an empty path, nothing is sent.
     */
    @Override
    public void onDownloaded(byte[] bytes) {
        progressDialog.dismiss();
        try {
            final String videoPath = saveVideoToDownloads(bytes);
            if (!videoPath.isEmpty()) {
                final File file = new File(videoPath);
                final Intent intent = new Intent(Intent.ACTION_SEND);

                // The fragment may be detached by the time the bytes arrive; without a context no
                // URI can be built, so it stops here, with the file already saved.
                if (getContext() == null) {
                    return;
                }
                // The authority is the package name plus ".provider", which has to match a
                // FileProvider declared for the app; the read-grant flag lets the receiving app
                // open the URI.
                Uri videoURI = FileProvider.getUriForFile(
                        getContext(),
                        getContext().getApplicationContext()
                                .getPackageName() + ".provider", file);

                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, videoURI);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                AdManager.getInstance().showInterstitial(getActivity(), new AdListener() {
                    @Override
                    public void onClosed() {
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), R.string.aucune_app_pour_lirevideo, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailed() {
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), R.string.aucune_app_pour_lirevideo, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.aucune_app_pour_lirevideo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the first page. A total of zero shows the empty state and leaves the pager hidden.
     * Otherwise both lists are filled, the pager and menu are shown, and hasMore compares the
     * loaded count with the total: with 10 loaded out of 25, hasMore is true. The page counter
     * then moves forward for the next request.
     */
    @Override
    public void showModels(List<VideoModel> models, int totalCount) {
        if (totalCount == 0) {
            loading_view.setVisibility(View.GONE);
            no_more_item.setVisibility(View.VISIBLE);
            return;
        }
        videos = new ArrayList<>();
        videos.addAll(models);
        List<Event<VideoModel>> videoModels = toVideoItems(models);
        this.adapter.getItems().addAll(videoModels);
        adapter.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        loading_view.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
        floating_action_menu.setVisibility(View.VISIBLE);
        hasMore = videos.size() < totalCount;
        pageLoader.setPage(pageLoader.getPage() + 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.videos_fragment, container, false);
        ButterKnife.bind(this, view);
        // Not cancelable, so the user waits out the request; showProgress shows it, and
        // onDownloaded, onShared, onFavoriteAdded, showError and showMoreModels dismiss it.
        this.progressDialog = new ProgressDialog(getContext(), R.style.AppCompatAlertDialogStyle);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setMessage(getString(R.string.loading));
        this.presenter = new VideoPresenter();
        this.presenter.attachView(this);
        this.layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        this.pager.setLayoutManager(layoutManager);
        // The adapter starts empty, and pages are appended to its item list as they arrive; the
        // cast requires this fragment to be hosted by VideosActivity.
        this.adapter = new VideosAdapter(new ArrayList<>(), this, (VideosActivity) getActivity());
        this.pager.setAdapter(adapter);
        this.pager.addOnPageChangedListener(this);

        this.pageLoader = new PageLoader();
        // Load the next page once the list is scrolled to its end
        this.pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list cannot move further down, and
                // requiring the idle state makes one request when scrolling stops instead of one
                // on every scroll frame.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadNextPage();
                }
            }
        });
        // First page; the result arrives in showModels, or in hideLoading on failure.
        presenter.loadModels(pageLoader);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Suspends the current player when the view goes away so its media resources are released.
        if (currentVideoView != null)
            currentVideoView.suspend();
    }

    @Override
    public void onFavoriteAdded() {
        this.progressDialog.dismiss();
    }

    /**
     * Routes the back icon through the activity's back handling, so the same interstitial rule
     * applies.
     */
    @OnClick
    void back() {
        getActivity().onBackPressed();
    }

    @Override
    public void showProgress() {
        progressDialog.show();
    }

    /**
     * One handler serves the download, share and like buttons. If no page change has happened yet,
     * the current VideoView is looked up from the pager position. Playback is paused and
     * currentVideo is taken from videos at that same position before the button's id selects the
     * action.
     */
    @OnClick
    void clickDownload(final View view) {
        if (currentVideoView == null)
            currentVideoView = layoutManager.findViewByPosition(pager.getCurrentPosition()).findViewById(R.id.video_view);

        currentVideoView.pause();
        currentVideo = videos.get(pager.getCurrentPosition());

        switch (view.getId()) {
            case R.id.floating_action_download:
                checkPermissionsAndSave(false);
                break;
            case R.id.floating_action_share:
                checkPermissionsAndSave(true);
                break;
            case R.id.floating_action_like:
                // Records a favorites event for the current video through the presenter.
                EventRecord eventRecord = new EventRecord();
                eventRecord.setType("favories");
                eventRecord.setVideoId(currentVideo.getId());
                presenter.recordEvent(eventRecord);
                break;
        }
    }

    /**
     * Despite its name, this shows the error layout in place of the loading view; a null message
     * keeps whatever text is already there.
     */
    @Override
    public void hideLoading(String msg) {
        if (msg != null) {
            this.txtError.setText(msg);
        }
        this.error_layout.setVisibility(View.VISIBLE);
        this.loading_view.setVisibility(View.GONE);
    }

    /**
     * Hides the pager and action menu while a load runs; showModels shows them again.
     */
    @Override
    public void showLoading() {
        floating_action_menu.setVisibility(View.GONE);
        loading_view.setVisibility(View.VISIBLE);
        pager.setVisibility(View.GONE);
    }

    /**
     * Both arguments are ignored; the new page's VideoView is looked up from the pager's current
     * position.
     */
    @Override
    public void OnPageChanged(int oldPosition, int newPosition) {
        currentVideoView = layoutManager.findViewByPosition(pager.getCurrentPosition()).findViewById(R.id.video_view);
    }

    /**
     * Only dismisses the progress dialog; the message is not shown.
     */
    @Override
    public void showError(String msg) {
        this.progressDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here pairs with the start in onResume, so playback stops while the screen is in
        // the background.
        if (currentVideoView != null)
            currentVideoView.pause();
    }

    /**
     * Appends a further page to both lists, recomputes hasMore, advances the page counter, and
     * then scrolls one step past the current position toward the first new video.
     */
    @Override
    public void showMoreModels(List<VideoModel> models, int totalCount) {
        videos.addAll(models);
        List<Event<VideoModel>> videoModels = toVideoItems(models);
        this.adapter.getItems().addAll(videoModels);
        adapter.notifyDataSetChanged();
        this.hasMore = videos.size() < totalCount;
        this.pageLoader.setPage(pageLoader.getPage() + 1);
        pager.smoothScrollToPosition(pager.getCurrentPosition() + 1);
        this.progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (currentVideoView != null)
            currentVideoView.start();
    }

    /**
     * Uses the same PageLoader, so the request asks for whatever page the counter holds now.
     */
    @OnClick
    void retry() {
        presenter.loadModels(pageLoader);
    }

    @Override
    public void onVideoLoading() {
        floating_action_menu.setVisibility(View.GONE);
    }

    @Override
    public void onVideoReady(VideoModel videoModel) {
        floating_action_menu.setVisibility(View.VISIBLE);
    }

    /**
     * index is the position of the holder that finished. If another item follows it, the pager
     * scrolls there; with 5 items, index 3 moves to 4, while index 4 asks for another page if
     * hasMore is true and otherwise shows the end state.
     */
    @Override
    public void onVideoCompleted(int index) {
        // Count the view, then move on to the next video or the next page
        currentVideo = videos.get(pager.getCurrentPosition());
        EventRecord eventRecord = new EventRecord();
        eventRecord.setType("views");
        eventRecord.setVideoId(currentVideo.getId());
        presenter.recordEvent(eventRecord);

        if (index < adapter.getItemCount() - 1) {
            pager.smoothScrollToPosition(index + 1);
        } else if (hasMore)
            presenter.reloadModels(pageLoader);
        else {
            pager.setVisibility(View.GONE);
            no_more_item.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the bytes like onDownloaded, then builds an ACTION_VIEW intent for the saved file's
     * content URI. After the interstitial closes or fails, it shows a success dialog whose
     * positive button opens the video.
     */
    @Override
    public void onShared(byte[] bytes) {
        progressDialog.dismiss();
        try {
            final String videoPath = saveVideoToDownloads(bytes);
            if (!videoPath.isEmpty()) {

                File file = new File(videoPath);
                Intent intent = new Intent(Intent.ACTION_VIEW);

                if (getContext() == null) {
                    return;
                }
                Uri videoURI = FileProvider.getUriForFile(
                        getContext(),
                        getContext().getApplicationContext()
                                .getPackageName() + ".provider", file);

                intent.setDataAndType(videoURI, "video/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Built now but shown only from the ad callbacks; because it is not cancelable,
                // its two buttons are the only way to close it.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext())
                        .setCancelable(false)
                        .setTitle(getString(R.string.succes))
                        .setMessage(getString(R.string.video_download_ok))
                        .setPositiveButton(getString(R.string.ouvrir_video), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getActivity(), R.string.aucune_app_pour_lirevideo, Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.fermer), null);


                AdManager.getInstance().showInterstitial(getActivity(), new AdListener() {
                    @Override
                    public void onClosed() {
                        builder.show();
                    }

                    @Override
                    public void onFailed() {
                        builder.show();
                    }
                });
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.aucune_app_pour_lirevideo, Toast.LENGTH_SHORT).show();
        }
    }
}
