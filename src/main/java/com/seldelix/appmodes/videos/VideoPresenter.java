package com.seldelix.appmodes.videos;

import android.util.Base64;

import api.ApiClient;

import base.BasePresenter;

import com.seldelix.appmodes.SeldelixApp;

import h9.g0_2;

import niamoro.mode_femmes_rondes.R;

import requests.StatRequest;
import requests.VideosRequest;

import responses.BaseResponse;
import responses.StatResponse;
import responses.VideosResponse;

import z9.b_2;
import z9.d_2;
import z9.t_2;

/**
 * Presenter for the video list. Every failure path, whatever its cause, passes the same
 * technical_error string, so the view only ever gets one error text.
 */
public class VideoPresenter extends BasePresenter<VideoView2> {

    /**
     * First load. showLoading is followed by either showModels or hideLoading with the error text.
     */
    public void loadModels(final VideosRequest request){
        view.showLoading();
        ApiClient.getService().getVideos(request).L(new d_2<VideosResponse>() {
            @Override
            public void a(b_2<VideosResponse> call, t_2<VideosResponse> response) {
                // The view is checked here because it can be null by the time the reply arrives. A
                // null body is reported as an error too.
                if (response.d() && view != null){

                    VideosResponse ressponse = response.a();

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
            public void b(b_2<VideosResponse> call, Throwable error) {
                view.hideLoading(SeldelixApp.getAppContext().getString(R.string.technical_error));
            }
        });
    }

    /**
     * Same request as loadModels, but it reports through showProgress, showFavorites and
     * showError, so a reload never uses the loading state of the first load.
     */
    public void reloadModels(final VideosRequest request){
        view.showProgress();
        ApiClient.getService().getVideos(request).L(new d_2<VideosResponse>() {
            @Override
            public void a(b_2<VideosResponse> call, t_2<VideosResponse> response) {
                if (response.d() && view != null){

                    VideosResponse bodyResponse = response.a();

                    if (bodyResponse != null)
                        view.showFavorites(bodyResponse.getVideos(),bodyResponse.getTotal());
                    else
                        view.showError(SeldelixApp.getAppContext().getString(R.string.technical_error));
                }else {
                    if (view != null)
                        view.showError(SeldelixApp.getAppContext().getString(R.string.technical_error));
                }
            }

            @Override
            public void b(b_2<VideosResponse> call, Throwable error) {
                view.showError(SeldelixApp.getAppContext().getString(R.string.technical_error));
            }
        });
    }

    /**
     * Only events of type "favories" touch the UI. Other types such as "views", "downloads" and
     * "shares" are sent silently, and their outcome is ignored. A null type throws here.
     */
    public void recordEvent(final StatRequest event){
        if (event.getType().equals("favories")) view.showProgress();
        ApiClient.getService().sendStat(event).L(new d_2<StatResponse>() {
            @Override
            public void a(b_2<StatResponse> call, t_2<StatResponse> response) {
                // onFavoriteAdded needs status exactly 200 plus a body whose isSuccess is true.
                if (response.d() && response.b() == 200 && view != null){
                    BaseResponse response1 = response.a();
                    if (response1 != null && response1.isSuccess() && event.getType().equals("favories"))
                        view.onFavoriteAdded();
                    else if(event.getType().equals("favories"))
                        view.showError(SeldelixApp.getAppContext().getString(R.string.technical_error));
                }else {
                    if (view != null && event.getType().equals("favories"))
                        view.showError(SeldelixApp.getAppContext().getString(R.string.technical_error));
                }
            }

            @Override
            public void b(b_2<StatResponse> call, Throwable error) {
                if (view != null && event.getType().equals("favories"))
                    view.showError(SeldelixApp.getAppContext().getString(R.string.technical_error));
            }
        });
    }

    /**
     * Decodes the file body from Base64, hands the bytes to the view, then records a "downloads"
     * or "shares" event for the same id.
     */
    public void fetchVideoFile(final int id, final boolean download){
        view.showProgress();
        ApiClient.getService().getFile(id).L(new d_2<g0_2>() {
            @Override
            public void a(b_2<g0_2> call, t_2<g0_2> response) {
                if (response.d() && response.b() == 200 && response.a() != null && view != null){

                    byte[] videoFile;

                    try {
                        // A malformed Base64 body makes Base64.decode throw
                        // IllegalArgumentException. The catch below turns that, like any other
                        // exception here, into showError, and no stat is recorded.
                        videoFile = Base64.decode(response.a().bytes(),Base64.DEFAULT);

                        StatRequest event = new StatRequest();
                        event.setModelId(id);

                        if (download){
                            view.onDownloaded(videoFile);
                            event.setType("downloads");
                        }else {
                            view.onShared(videoFile);
                            event.setType("shares");
                        }

                        // The stat is sent only after the view has received the bytes.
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
            public void b(b_2<g0_2> call, Throwable error) {
                if (view != null)
                    view.showError(SeldelixApp.getAppContext().getString(R.string.technical_error));
            }
        });
    }
}
