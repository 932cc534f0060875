/*
 * Callbacks a videos screen implements so VideoPresenter can report loaded pages, favorite
 * results, progress, errors and decoded file bytes.
 */
package com.seldelix.appmodes.videos;

import base.BaseView;

import java.util.List;

import models.VideoModel;

public interface VideoView2 extends BaseView {
    void showModels(List<VideoModel> list,int total);

    void showMoreModels(List<VideoModel> list, int total);

    void onFavoriteAdded();

    void showProgress();

    void showError(String error);

    void onDownloaded(byte[] file);

    void onShared(byte[] file);
}
