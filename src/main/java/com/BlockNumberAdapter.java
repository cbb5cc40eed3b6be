/*
 * Renders the blocked-number list. Each row shows a name, the number and a round head image; the
 * head is the contact photo that PhoneUtils finds for the number, or a default drawable, loaded
 * through Glide. Holders look up their views once and apply the shared fonts. Tapping a row passes
 * the entry at its current layout position to the optional BlockNumberClickListener.
 */
package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.mobile.number.info.mj.ajater.R;

import id.loc.caller.data_util.CircleImageView;

import java.util.ArrayList;

public final class BlockNumberAdapter extends RecyclerView.Adapter {

    private Context       context;
    /**
     * Kept by reference from the caller and read on every count and bind.
     */
    ArrayList<BlockNumberItem> items;
    /**
     * Read only when a holder is created; holders built while it is null never report clicks.
     */
    BlockNumberClickListener   listener;

    BlockNumberAdapter(Context context, ArrayList<BlockNumberItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BlockNumberViewHolder viewHolder = (BlockNumberViewHolder) holder;
        String name = items.get(position).name;
        String number = items.get(position).number;
        // The photo lookup happens on every bind; a null result selects the default drawable
        // below.
        Bitmap headBitmap = PhoneUtils.getContactPhoto(context, number);
        viewHolder.nameView.setText(name);
        viewHolder.numberView.setText(number);
        RequestBuilder<Drawable> requestBuilder;
        if (headBitmap != null) {
            requestBuilder = Glide.with(context).load(headBitmap);
        }
        else {
            requestBuilder = Glide.with(context).load(R.drawable.block_default_head);
        }
        // Glide replaces any image left in a recycled holder's view.
        requestBuilder.into(viewHolder.headView);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(
            final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_block_number, parent, false);
        final BlockNumberViewHolder viewHolder = new BlockNumberViewHolder(view);
        if (listener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The position is read at click time, so the tapped row maps to the entry now
                    // in that slot.
                    int position = viewHolder.getLayoutPosition();
                    listener.onItemClick(items.get(position));
                }
            });
        }
        return viewHolder;
    }

    final class BlockNumberViewHolder extends RecyclerView.ViewHolder {

        CircleImageView headView;
        TextView        nameView, numberView;

        BlockNumberViewHolder(View item) {
            super(item);
            headView = item.findViewById(R.id.ivHead);
            nameView = item.findViewById(R.id.tvName);
            numberView = item.findViewById(R.id.tvNumber);
            PhoneUtils.applyFonts(
                    context, null, new TextView[]{nameView, numberView,}, null);
        }
    }
}
