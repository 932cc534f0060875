/*
 * Base for RecyclerView adapters over a list of Event items. Subclasses create the holders, and
 * bind hands each position's item to its holder.
 */
package com.seldelix.appmodes.common.adapters;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import models.Event;

/**
 * A RecyclerView adapter over a list of items; each holder binds the item at its position.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final List<Event> items;

    protected BaseAdapter(List<Event> items) {
        // Kept by reference; changes made through getItems show only after the caller notifies the
        // adapter.
        this.items = items;
    }

    public List<Event> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
