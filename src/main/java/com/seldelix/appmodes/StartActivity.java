/*
 * With cached models it opens the viewer at once and never touches the presenter. Otherwise it
 * attaches itself to ViewerPresenter and shows a spinner or an error as its whole content. On
 * addItems it stores the page in the cache, advances and saves the page number, then hands over to
 * the viewer.
 */
package com.seldelix.appmodes;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.seldelix.appmodes.viewer.ViewerActivity;
import com.seldelix.appmodes.viewer.ViewerPresenter;
import com.seldelix.appmodes.viewer.ViewerView;

import java.util.List;

import data.ModelsCache;
import models.Model;
import requests.PageLoader;

/**
 * The launcher: the viewer shows cached models, so with an empty cache the first page of models is
 * loaded into it first; then the viewer opens at model 0.
 */
public class StartActivity extends AppCompatActivity implements ViewerView {
    private ViewerPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ModelsCache.getInstance().getModels().isEmpty()) {
            openViewer();
            return;
        }
        presenter = ViewerPresenter.getInstance();
        // Attach before loading, because loadNextPage calls showLoading synchronously.
        presenter.attachView(this);
        // On a fresh cache this is 1, the default page.
        presenter.loadNextPage(ModelsCache.getInstance().getPaging().getPage());
    }

    @Override
    public void showLoading() {
        setContentView(new ProgressBar(this));
    }

    @Override
    public void hideLoading(String error) {
        TextView text = new TextView(this);
        text.setText(error);
        setContentView(text);
    }

    @Override
    public void addItems(List<Model> items) {
        // Detached first, so no later presenter reply reaches this finishing activity.
        presenter.detachView();
        ModelsCache cache = ModelsCache.getInstance();
        cache.addModels(items);
        PageLoader paging = cache.getPaging();
        // One page further: after page 1 has loaded, the saved page is 2.
        paging.setPage(paging.getPage() + 1);
        cache.save();
        openViewer();
    }

    private void openViewer() {
        // Index 0 selects the first cached model.
        startActivity(new Intent(this, ViewerActivity.class)
                .putExtra("seldelix.modeafrique.viewer.SELECTED_MODELE", 0));
        // Finished so Back does not return to the launcher.
        finish();
    }
}
