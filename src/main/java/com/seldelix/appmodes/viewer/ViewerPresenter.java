/*
 * A process-wide singleton that outlives screens: each screen attaches itself before loading and
 * detaches when done, and replies that arrive after a detach are dropped. Requests go through a
 * fresh ApiClient service, whose callbacks run on the main thread.
 */
package com.seldelix.appmodes.viewer;

import com.seldelix.appmodes.SeldelixApp;

import api.ApiClient;
import base.BasePresenter;
import niamoro.mode_femmes_rondes.R;
import requests.StatRequest;
import responses.ModelsResponse;
import responses.StatResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the pages of models and sends the viewer's stats.
 */
public class ViewerPresenter extends BasePresenter<ViewerView> {
    private static ViewerPresenter instance;

    public static ViewerPresenter getInstance() {
        if (instance == null)
            instance = new ViewerPresenter();
        return instance;
    }

    /**
     * showLoading, then addItems with the page's models, or hideLoading with technical_error.
     */
    public void loadNextPage(int page) {
        // This runs at once, so a view must be attached before the call.
        view.showLoading();
        ApiClient.getService().getModels(page).enqueue(new Callback<ModelsResponse>() {
            @Override
            public void onResponse(Call<ModelsResponse> call, Response<ModelsResponse> response) {
                // The view was detached meanwhile, so the reply is dropped.
                if (view == null)
                    return;
                // A non-2xx reply or an empty body takes the failure path, with no throwable.
                if (response.isSuccessful() && response.body() != null)
                    view.addItems(response.body().getModels());
                else
                    onFailure(call, null);
            }

            @Override
            public void onFailure(Call<ModelsResponse> call, Throwable error) {
                // Checked again because onFailure is also reached directly from the network layer.
                if (view != null)
                    view.hideLoading(SeldelixApp.getAppContext().getString(R.string.technical_error));
            }
        });
    }

    /**
     * Sent silently; its outcome is ignored.
     */
    public void sendStat(StatRequest event) {
        // Uses no view, so it works while detached.
        ApiClient.getService().sendStat(event).enqueue(new Callback<StatResponse>() {
            @Override
            public void onResponse(Call<StatResponse> call, Response<StatResponse> response) {
            }

            @Override
            public void onFailure(Call<StatResponse> call, Throwable error) {
            }
        });
    }
}
