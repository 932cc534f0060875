/*
 * A process-wide singleton built lazily: the first getInstance reads the JSON saved under one
 * preference key, or else starts empty at page 1. getModels and getPaging return the live objects,
 * so callers change them in place and then call save.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.seldelix.appmodes.SeldelixApp;

import java.util.ArrayList;
import java.util.List;

import models.Model;
import requests.PageLoader;

/**
 * The models loaded so far and the next page to load. save() keeps both in the preferences, from
 * which getInstance() restores them after a restart.
 */
public class ModelsCache {
    /**
     * Both the preferences file name and the key inside it.
     */
    private static final String KEY = "models_cache";
    private static ModelsCache instance;
    private final List<Model> models = new ArrayList<>();
    private final PageLoader paging = new PageLoader();

    private ModelsCache() {
    }

    public static ModelsCache getInstance() {
        if (instance == null) {
            String saved = preferences().getString(KEY, null);
            // Gson fills the fields from the JSON without running the constructor.
            instance = saved == null ? new ModelsCache() : new Gson().fromJson(saved, ModelsCache.class);
        }
        return instance;
    }

    private static SharedPreferences preferences() {
        return SeldelixApp.getAppContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
    }

    public List<Model> getModels() {
        return models;
    }

    public void addModels(List<Model> models) {
        // Appended without deduplication, so loading the same page twice stores its models twice.
        this.models.addAll(models);
    }

    public PageLoader getPaging() {
        return paging;
    }

    public void save() {
        // Writes the whole object, list and page together, asynchronously through apply.
        preferences().edit().putString(KEY, new Gson().toJson(this)).apply();
    }
}
