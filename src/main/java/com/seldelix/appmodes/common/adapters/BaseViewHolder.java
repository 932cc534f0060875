/*
 * bind only records the item in item, leaving its display to subclasses.
 */
package com.seldelix.appmodes.common.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A holder that shows one item of type T.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    protected T item;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(T item) {
        this.item = item;
    }
}
