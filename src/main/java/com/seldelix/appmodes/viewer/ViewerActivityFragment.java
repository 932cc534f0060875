/*
 * Shows the cached models one per page in a ViewPager, starting at the index in its arguments,
 * with buttons to download, share, like and go back. items wraps the models of ModelsCache, and
 * selectedIndex, kept current by onPageSelected, indexes both lists, so they must stay in step.
 * Each page shown sends a "views" stat, and reaching the last page asks the presenter for the next
 * page, which returns through addItems. Download and share first ask for storage permissions, then
 * FileDownloader calls onFileReady, which opens a viewer or share target after an interstitial.
 * Liking saves the image and a favorites row; unliking removes both.
 */
package com.seldelix.appmodes.viewer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import callbacks.AdListener;
import callbacks.DownloadCallback;

import com.seldelix.appmodes.SeldelixApp;
import com.seldelix.appmodes.common.dialogs.OfflineInfoDialog;
import com.seldelix.appmodes.common.dialogs.SwipeInfoDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import data.ModelsCache;

import db.DatabaseHelper;
import db.FavoritesDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import models.Model;
import models.Wrapper;

import niamoro.mode_femmes_rondes.R;

import requests.StatRequest;

import ads.AdManager;
import utils.DownloadAction;
import utils.FileDownloader;
import utils.Utils;

public class ViewerActivityFragment extends Fragment implements ViewPager.OnPageChangeListener,ViewerView,DownloadCallback {

    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.floating_action_download)
    FloatingActionButton floating_action_download;
    @BindView(R.id.floating_action_share)
    FloatingActionButton floating_action_share;
    @BindView(R.id.floating_action_like)
    FloatingActionButton floating_action_like;
    @BindView(R.id.ic_back)
    ImageView ic_back;

    /**
     * loadingDialog covers next-page loads; downloadDialog covers file downloads and the saving of
     * a favorite image.
     */
    private ProgressDialog loadingDialog,downloadDialog;

    private ViewerPagerAdapter pagerAdapter;

    /**
     * Index of the page on screen; like, download, share and onFileReady all act on the model at
     * this index.
     */
    private int selectedIndex;

    /**
     * Wrapped models in cache order, each at the same index as its model in ModelsCache.
     */
    private List<Wrapper> items;

    private ViewerPresenter presenter;

    /**
     * Opened in onResume and closed in onStop, so favorites lookups work only between the two.
     */
    protected DatabaseHelper database;

    // Picasso holds its targets weakly; this keeps the like's target alive until Picasso calls it.
    private Target likeTarget;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_viewer,container,false);

        ButterKnife.bind(this,view);

        // The shared presenter from getInstance is attached here and detached in onDestroyView.
        presenter = ViewerPresenter.getInstance();
        presenter.attachView(this);

        // Must be a valid index into the cached models, since get(selectedIndex) is called on that
        // list below.
        selectedIndex = getArguments().getInt("seldelix.modeafrique.viewer.SELECTED_MODELE",0);

        // items is a new list built from the cache, so addItems has to append to both lists.
        items = wrapItems(ModelsCache.getInstance().getModels());

        pagerAdapter = new ViewerPagerAdapter(
                requireContext(),
                items
        );

        viewpager.setAdapter(pagerAdapter);

        // The page listener is set only afterwards, so the start page gets its views stat and like
        // icon by hand below rather than through onPageSelected.
        viewpager.setCurrentItem(selectedIndex);

        loadingDialog = new ProgressDialog(requireContext(),R.style.AppCompatAlertDialogStyle);
        downloadDialog = new ProgressDialog(requireContext(),R.style.AppCompatAlertDialogStyle);

        // Neither dialog can be cancelled by the user; each is dismissed only by code when its
        // operation ends.
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.setCancelable(false);

        downloadDialog.setCancelable(false);
        downloadDialog.setMessage(getString(R.string.download_progress));

        viewpager.setOnPageChangeListener(this);

        StatRequest event = new StatRequest();
        event.setModelId(ModelsCache.getInstance().getModels().get(selectedIndex).getId());
        event.setType("views");

        presenter.sendStat(event);

        // The icon follows the cached favorite flag of the start model.
        if (ModelsCache.getInstance().getModels().get(selectedIndex).isFavorite())
            floating_action_like.setImageResource(R.drawable.ic_liked);
        else
            floating_action_like.setImageResource(R.drawable.floating_like);

        // Opening on the last cached model starts the next page at once: with 20 models and index
        // 19, the page from getPage() is requested.
        if (selectedIndex == ModelsCache.getInstance().getModels().size() - 1)
            presenter.loadNextPage(ModelsCache.getInstance().getPaging().getPage());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }

    /**
     * Receives the result of startViewing or startSharing; an empty path means the download
     * failed, and only an alert is shown.
     */
    @Override
    public void onFileReady(String path, DownloadAction action) {
        downloadDialog.dismiss();
        // The stat names the model on the page shown when the download finishes.
        Model model = (Model) items.get(selectedIndex).getItem();

        StatRequest event = new StatRequest();

        event.setModelId(model.getId());

        if (!path.isEmpty()){
            // Makes the saved file known to the media store before it is handed to another app.
            scanMediaFile(path);
            File file = new File(path);

            Intent intent;

            if (action.equals(DownloadAction.TO_SHARE)){
                intent = new Intent(Intent.ACTION_SEND);
                event.setType("shares");
            }
            else{
                intent = new Intent(Intent.ACTION_VIEW);
                event.setType("downloads");
            }

            // The authority must match a FileProvider the app declares, otherwise getUriForFile
            // throws IllegalArgumentException.
            Uri photoURI = FileProvider.getUriForFile(requireContext(),"niamoro.mode_femmes_rondes.provider",file);

            // setType clears any data already set, so it must come before the setDataAndType
            // below, or the viewer would lose its URI.
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM,photoURI);
            // Lets the receiving app read the content URI without a storage permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // A viewer reads the file from the intent's data, not from the stream extra.
            if (action.equals(DownloadAction.TO_VIEW))
                intent.setDataAndType(photoURI, "image/*");

            final Intent shareIntent = intent;

            // The intent starts only once the interstitial reports that it closed or failed.
            AdManager.getInstance().showInterstitial(getActivity(), new AdListener() {
                @Override
                public void onClosed() {
                    startActivity(shareIntent);
                }

                @Override
                public void onFailed() {
                    startActivity(shareIntent);
                }
            });

            // The stat goes out at once, without waiting for the ad or the intent.
            presenter.sendStat(event);

        }else {
            new androidx.appcompat.app.AlertDialog.Builder(requireContext())
                    .setTitle(R.string.echec)
                    .setMessage(getString(R.string.echec_message_share))
                    .setPositiveButton(R.string.ok,null)
                    .show();
        }
    }

    /**
     * Dismisses the download dialog and shows the same failure alert as an empty path in
     * onFileReady.
     */
    @Override
    public void showShareError() {
        downloadDialog.dismiss();
        new androidx.appcompat.app.AlertDialog.Builder(requireContext())
                .setTitle(R.string.echec)
                .setMessage(getString(R.string.echec_message_share))
                .setPositiveButton(R.string.ok,null)
                .show();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Updates selectedIndex and the like icon for the newly shown model, then counts a view
        // for it.
        Model model = (Model) items.get(position).getItem();
        ic_back.setVisibility(View.VISIBLE);
        selectedIndex = position;
        if (model.isFavorite())
            floating_action_like.setImageResource(R.drawable.ic_liked);
        else
            floating_action_like.setImageResource(R.drawable.floating_like);

        // Landing on the last item sends the current page number; the counter rises only in
        // addItems, so until a page arrives every landing there sends the same number.
        if (position == items.size() - 1)
            presenter.loadNextPage(ModelsCache.getInstance().getPaging().getPage());


        StatRequest event = new StatRequest();
        event.setModelId(model.getId());
        event.setType("views");

        presenter.sendStat(event);
    }

    @OnClick(R.id.floating_action_download)
    void download(){
        // false sends a granted permission on to startViewing.
        requestStoragePermission(false);
    }

    @OnClick(R.id.floating_action_share)
    void share(){
        // true sends a granted permission on to startSharing.
        requestStoragePermission(true);
    }

    /**
     * Each incoming model takes its local path from the favorites table, and a non-null path marks
     * it favorite. database must already exist, which happens in onResume.
     */
    @Override
    public void addItems(List<Model> items) {
        for (Model item:items){
            String path = new FavoritesDao()
                    .findLocalPath(
                            item.getId(),
                            database
                    );

            item.setLocalPath(path);
            item.setFavorite(path != null);
        }

        // The models go to the cache and to items in the same order, which keeps both lists
        // aligned for selectedIndex.
        ModelsCache.getInstance().addModels(items);
        this.items.addAll(wrapItems(items));
        // Without this the pager keeps its old count and never shows the new pages.
        pagerAdapter.notifyDataSetChanged();
        // The page counter moves forward only after a page has been appended.
        ModelsCache.getInstance().getPaging().setPage(ModelsCache.getInstance().getPaging().getPage() + 1);
        loadingDialog.dismiss();
    }

    @OnClick(R.id.ic_back)
    void back(){
        Activity activity = getActivity();
        if (activity != null) activity.onBackPressed();
    }

    @Override
    public void showLoading() {
        loadingDialog.show();
    }

    @Override
    public void hideLoading(String error) {
        // Dismisses the dialog without showing the message it receives.
        loadingDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new helper on every resume, closed again in onStop; addItems and like both use it.
        database = new DatabaseHelper(requireContext());
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SeldelixApp.getAppContext());
        // At most one intro dialog per onResume: the swipe dialog while its flag reads true, otherwise
        // the offline dialog. Neither flag is written in this class.
        if (preferences.getBoolean(Utils.isFirstTimeUsedActivity,true)){
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    new SwipeInfoDialog(getActivity()).show();
                }
            },500);
        }else if (preferences.getBoolean(Utils.isFirstTimeUsedActivity1,true)){
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    new OfflineInfoDialog(getActivity()).show();
                }
            },500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the helper that onResume creates anew on every call.
        database.close();
    }

    private static void onMediaScanned(String path,Uri uri){}
    /**
     * Registers the file with the media store so gallery apps list it; the completion handler does
     * nothing.
     */
    private void scanMediaFile(String path){
        MediaScannerConnection.scanFile(
                SeldelixApp.getAppContext(),
                new String[]{path},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        onMediaScanned(path,uri);
                    }
                }
        );
    }

    @OnClick(R.id.floating_action_like)
    void like(){
        // Acts on the model of the current page: a favorite asks for removal, otherwise its image
        // is downloaded and saved as a favorite.
        final Model item = (Model) items.get(selectedIndex).getItem();

        if (item.isFavorite()){
            new androidx.appcompat.app.AlertDialog.Builder(requireContext())
                    .setTitle(R.string.menu_favories)
                    .setMessage(getString(R.string.modele_in_favoris))
                    .setPositiveButton(getString(R.string.remove_from_favoris), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removal deletes the favorites row, clears the flag on both the cache
                            // entry and the item, saves the cache, then deletes the local file.
                            new FavoritesDao()
                                    .removeFavorite(
                                            item.getId(),
                                            database
                                    );

                            floating_action_like.setImageResource(R.drawable.floating_like);
                            ModelsCache.getInstance().getModels().get(selectedIndex).setFavorite(false);
                            item.setFavorite(false);
                            ModelsCache.getInstance().save();
                            Utils.deleteFile(item.getLocalPath());
                            Snackbar.make(getView(),getString(R.string.retrait_confirmation) , Snackbar.LENGTH_LONG).show();
                        }
                    })
                    .setNegativeButton(R.string.non,null)
                    .show();
        }else {
            downloadDialog.show();

            // downloadDialog stays up until the bitmap loads or fails; a failure only dismisses it
            // and leaves the model unliked.
            Picasso.get().load(item.getUrl()).into(likeTarget = new Target() {
                @Override
                public void onBitmapFailed(Exception error, Drawable errorDrawable) {
                    downloadDialog.dismiss();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {}

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    String _path = item.getUrl();
                    // The filename is the last path segment of the URL, so "a/b/photo.jpg" gives
                    // "photo.jpg"; with no slash, lastIndexOf returns -1 and the whole URL is
                    // used.
                    String filename = _path.substring(_path.lastIndexOf("/") + 1);

                    Utils.saveBitmap(
                            requireContext(),
                            bitmap,
                            filename
                    );

                    // The stored local path is the bare filename given to saveBitmap, and this is
                    // what the favorites row receives.
                    item.setLocalPath(filename);

                    new FavoritesDao().addFavorite(item,database);

                    // Both the cache entry at selectedIndex and the captured item are flagged
                    // before the cache is saved.
                    ModelsCache.getInstance().getModels().get(selectedIndex).setFavorite(true);
                    item.setFavorite(true);

                    floating_action_like.setImageResource(R.drawable.ic_liked);
                    ModelsCache.getInstance().save();

                    downloadDialog.dismiss();
                    Snackbar.make(getView(),getString(R.string.modele_add_confirmation) ,Snackbar.LENGTH_SHORT).show();

                    StatRequest event = new StatRequest();
                    event.setModelId(item.getId());
                    event.setType("favories");
                    // The "favories" stat is sent only after the image and the row have been
                    // saved.
                    presenter.sendStat(event);
                }
            });
        }
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        // Opens this app's details page in system settings, where denied permissions can be
        // granted.
        startActivityForResult(intent, 101);
    }

    private void requestStoragePermission(final boolean share) {

        // Both storage permissions are requested together, and the action runs only when all are
        // granted.
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // The two checks are independent: if a permission is denied but none
                        // permanently, nothing further happens.
                        if (report.areAllPermissionsGranted()) {
                            if (share)
                                startSharing();
                            else
                                startViewing();
                        }
                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            showPermissionDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request without showing a rationale.
                        token.continuePermissionRequest();
                    }
                }).withErrorListener(error -> onPermissionError(error))
                .onSameThread()
                .check();
    }

    private void onPermissionError(DexterError error) {
        Toast.makeText(requireContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
    }

    private void startViewing() {
        // FileDownloader reports back to this fragment's onFileReady with TO_VIEW.
        FileDownloader.download(
                ((Model) items.get(selectedIndex).getItem()).getUrl(),
                DownloadAction.TO_VIEW,
                this
        );
    }
    private void startSharing() {
        // Same as startViewing but with TO_SHARE, so onFileReady builds a send intent.
        FileDownloader.download(
                ((Model) items.get(selectedIndex).getItem()).getUrl(),
                DownloadAction.TO_SHARE,
                this
        );
    }

    private void showPermissionDialog() {
        // Shown after a permanent denial, when only the settings page can still grant the
        // permissions.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.need_permissions);
        builder.setMessage(R.string.need_permissions_message);
        builder.setPositiveButton(R.string.goto_settings, (dialog, which) -> onGotoSettingsClicked(dialog, which));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onCancelClicked(dialog, which));
        builder.show();
    }

    private void onGotoSettingsClicked(DialogInterface dialog, int which) {
        dialog.cancel();
        openAppSettings();
    }

    private static void onCancelClicked(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Wraps each model in order, all with type 1, so index i of the result holds model i of the
     * input.
     */
    private List<Wrapper> wrapItems(List<Model> items){
        List<Wrapper> wrapperItems = new ArrayList<>();

        Model item;
        Wrapper wrapper;
        for (int i = 0;i < items.size();i++){
            item = items.get(i);
            wrapper = new Wrapper<>(item);
            wrapper.setType(1);
            wrapperItems.add(wrapper);
        }
        return wrapperItems;
    }

    @Override
    public void showDownloadDialog() {
        downloadDialog.show();
    }
}
