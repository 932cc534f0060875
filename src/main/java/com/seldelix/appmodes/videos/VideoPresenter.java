/*
 * Loads pages of videos from the API and fetches single video files, reporting each outcome to the
 * attached VideoView2. Every method first puts the view into a busy state, then enqueues a
 * Retrofit call whose callbacks end that state with data or a technical-error message. loadModels
 * reports through showLoading and hideLoading, while reloadModels, recordEvent and fetchVideoFile
 * report through showProgress and showError. fetchVideoFile ends by calling recordEvent, so a
 * finished download or share is also counted as a stat.
 */
package com.seldelix.appmodes.videos;

import android.util.Base64;

import api.ApiClient;

import base.BasePresenter;

import com.seldelix.appmodes.SeldelixApp;

import okhttp3.ResponseBody;

import niamoro.mode_femmes_rondes.R;

import requests.StatRequest;
import requests.VideosRequest;

import responses.BaseResponse;
import responses.StatResponse;
import responses.VideosResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoPresenter extends BasePresenter<VideoView2> {

    /**
     * A view must be attached when this is called, because showLoading runs before any null check;
     * the callbacks run asynchronously, so they check view again before touching it.
     */
    public void loadModels(final VideosRequest request){
        view.showLoading();
        ApiClient.getService().getVideos(request).enqueue(new Callback<VideosResponse>() {
            @Override
            public void onResponse(Call<VideosResponse> call, Response<VideosResponse> response) {
                // A 2xx status with a null body still ends in the error message below; any non-2xx
                // status goes to the else branch.
                if (response.isSuccessful() && view != null){

                    VideosResponse ressponse = response.body();

                    if (ressponse != null)
                        view.showModels(ressponse.getVideos(),ressponse.getTotal());
                    else
                        view.hideLoading(SeldelixApp.getAppContext().getString(R.string.technical_error));
                }else {
                    if (view != null)
                        view.hideLoading(SeldelixApp.getAppContext().getString(R.string.technical_error));
                }
            }

            @Override
            public void onFailure(Call<VideosResponse> call, Throwable error) {
                // Network errors and responses that cannot be converted arrive here and get the
                // same message as a bad status.
                if (view != null)
                    view.hideLoading(SeldelixApp.getAppContext().getString(R.string.technical_error));
            }
        });
    }

    /**
     * Same request as loadModels, but it reports through showProgress, showMoreModels and
     * showError, so a reload never uses the loading state of the first load.
     */
    public void reloadModels(final VideosRequest request){
        view.showProgress();
        ApiClient.getService().getVideos(request).enqueue(new Callback<VideosResponse>() {
            @Override
            public void onResponse(Call<VideosResponse> call, Response<VideosResponse> response) {
                if (response.isSuccessful() && view != null){

                    VideosResponse bodyResponse = response.body();

                    if (bodyResponse != null)
                        view.showMoreModels(bodyResponse.getVideos(),bodyResponse.getTotal());
                    else
                        view.showError(SeldelixApp.getAppContext().getString(R.string.technical_error));
                }else {
                    if (view != null)
                        view.showError(SeldelixApp.getAppContext().getString(R.string.technical_error));
                }
            }

            @Override
            public void onFailure(Call<VideosResponse> call, Throwable error) {
                if (view != null)
                    view.showError(SeldelixApp.getAppContext().getString(R.string.technical_error));
            }
        });
    }

    /**
     * Sends a stat event, and only the type "favories" touches the view: it shows progress, then
     * onFavoriteAdded or an error. Other types, such as the "downloads" and "shares" events sent
     * by fetchVideoFile, go out with no view update on success or failure.
     */
    public void recordEvent(final StatRequest event){
        if (event.getType().equals("favories")) view.showProgress();
        ApiClient.getService().sendStat(event).enqueue(new Callback<StatResponse>() {
            @Override
            public void onResponse(Call<StatResponse> call, Response<StatResponse> response) {
                // Only exactly 200 counts here: a 204, though isSuccessful, falls to the else
                // branch.
                if (response.isSuccessful() && response.code() == 200 && view != null){
                    BaseResponse bodyResponse = response.body();
                    // A favorite succeeds only when the body exists and its success flag is set;
                    // for any other type both branches are skipped.
                    if (bodyResponse != null && bodyResponse.isSuccess() && event.getType().equals("favories"))
                        view.onFavoriteAdded();
                    else if(event.getType().equals("favories"))
                        view.showError(SeldelixApp.getAppContext().getString(R.string.technical_error));
                }else {
                    if (view != null && event.getType().equals("favories"))
                        view.showError(SeldelixApp.getAppContext().getString(R.string.technical_error));
                }
            }

            @Override
            public void onFailure(Call<StatResponse> call, Throwable error) {
                if (view != null && event.getType().equals("favories"))
                    view.showError(SeldelixApp.getAppContext().getString(R.string.technical_error));
            }
        });
    }

    /**
     * download chooses both the view callback and the stat type: true gives onDownloaded and
     * "downloads", false gives onShared and "shares".
     */
    public void fetchVideoFile(final int id, final boolean download){
        view.showProgress();
        ApiClient.getService().getFile(id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The status must be exactly 200 and a body must exist; anything else shows the
                // error.
                if (response.isSuccessful() && response.code() == 200 && response.body() != null && view != null){

                    byte[] videoFile;

                    // The try also covers the view callbacks and recordEvent, so an exception
                    // thrown by any of them ends in showError.
                    try {
                        // The body holds Base64 text, decoded here to raw bytes, with every 4
                        // characters giving up to 3 bytes; a read error or malformed Base64 lands
                        // in the catch.
                        videoFile = Base64.decode(response.body().bytes(),Base64.DEFAULT);

                        StatRequest event = new StatRequest();
                        event.setModelId(id);

                        if (download){
                            view.onDownloaded(videoFile);
                            event.setType("downloads");
                        }else {
                            view.onShared(videoFile);
                            event.setType("shares");
                        }

                        // The stat is sent only after the view already has the file; as a
                        // downloads or shares event it changes nothing further on screen.
                        recordEvent(event);

                    } catch (Exception e) {
                        e.printStackTrace();
                        view.showError(SeldelixApp.getAppContext().getString(R.string.technical_error));
                    }
                }else {
                    if (view != null)
                        view.showError(SeldelixApp.getAppContext().getString(R.string.technical_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable error) {
                if (view != null)
                    view.showError(SeldelixApp.getAppContext().getString(R.string.technical_error));
            }
        });
    }
}
