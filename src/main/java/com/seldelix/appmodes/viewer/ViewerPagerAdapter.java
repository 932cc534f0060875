/*
 * Builds a fresh ImageView per page and lets Picasso fill it asynchronously. The view itself is
 * the page key, so isViewFromObject and destroyItem work on it directly.
 */
package com.seldelix.appmodes.viewer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

import models.Model;
import models.Wrapper;
import utils.Utils;

/**
 * One page a model: its picture, from its local copy when it is a favourite, else from its URL.
 */
public class ViewerPagerAdapter extends PagerAdapter {
    private final Context context;
    /**
     * Each Wrapper must hold a Model, since instantiateItem casts it. The list is kept by
     * reference, so changes need notifyDataSetChanged.
     */
    private final List<Wrapper> items;

    public ViewerPagerAdapter(Context context, List<Wrapper> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Model model = (Model) items.get(position).getItem();
        ImageView image = new ImageView(context);
        // Favourites load from the app's files directory under localPath, so they show without the
        // network.
        if (model.isFavorite())
            Picasso.get().load(Utils.favoriteFile(model.getLocalPath())).into(image);
        else
            Picasso.get().load(model.getUrl()).into(image);
        // The page view must be in the container before it is returned.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
