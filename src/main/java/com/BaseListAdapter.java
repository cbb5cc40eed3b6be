/*
 * Generic RecyclerView adapter base for ContactRecord lists. Subclasses choose a layout per view
 * type and fill each ItemViewHolder, while this class handles counting, type lookup, inflation and
 * click delivery. A row's view type is the record's own type field, which getLayoutId then maps to
 * a layout. Grid span setup runs when the adapter attaches to a RecyclerView, and again for each
 * holder as it attaches to the window.
 */
package com;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseListAdapter<V extends ContactRecord> extends RecyclerView.Adapter {

    /**
     * Read only in onCreateViewHolder, so it must be set before holders are created; holders made
     * while it is null never report clicks.
     */
    public ValueCallback<V> listener;
    List<V> items = null;

    BaseListAdapter() {
    }

    abstract public int getLayoutId(int type);

    public void attachHolder(ItemViewHolder holder) {
        PhoneUtils.applyFullSpan(holder, this);
    }

    abstract public void bindItem(ItemViewHolder holder, V item);

    public final void setItems(List<V> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Until setItems runs, items is null and the list shows as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        PhoneUtils.setupGridSpans(recyclerView, BaseListAdapter.this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        bindItem(viewHolder, items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(getLayoutId(viewType), parent, false);
        final ItemViewHolder viewHolder = new ItemViewHolder(view);
        if (listener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The layout position is read at click time, so the clicked entry matches the
                    // row's current slot rather than the slot it was bound in.
                    int position = viewHolder.getLayoutPosition();
                    V v = items.get(position);
                    listener.accept(v);
                }
            });
        }
        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        attachHolder(viewHolder);
    }
}
