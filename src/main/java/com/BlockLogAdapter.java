/*
 * Renders blocked-call log entries. Each row shows the caller name, the location, the call date,
 * the hour and minute, and a round head image. The head image is the contact photo that PhoneUtils
 * finds for the number, or a default drawable when there is none, and Glide loads it into the
 * view. Row clicks reach the optional BlockLogClickListener with the entry under the tapped row.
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

public final class BlockLogAdapter extends RecyclerView.Adapter {

    ArrayList<BlockLogItem> items;
    /**
     * Read only when a holder is created; holders built while it is null have no click handler.
     */
    BlockLogClickListener   listener;
    private Context         context;

    BlockLogAdapter(Context context, ArrayList<BlockLogItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BlockLogViewHolder viewHolder = (BlockLogViewHolder) holder;
        String name = items.get(position).name;
        String number = items.get(position).number;
        String callTime = items.get(position).callTime;
        String location = items.get(position).location;

        // 来电时间
        String[] callTimeSplit = callTime.split(" ");
        // callTime must contain a space, and the part after it must contain a colon, or the array
        // reads below throw. For a value shaped like "<day> 13:45:10", timeView1 gets the part
        // before the space and timeView2 gets "13:45".
        String callDate = callTimeSplit[0];
        String callHm = callTimeSplit[1];
        String[] callHmSplit = callHm.split(":");
        // Keeps the hours and minutes and drops the seconds.
        callHm = callHmSplit[0] + ":" + callHmSplit[1];

        // The photo lookup runs on every bind; a null result selects the default head drawable
        // below.
        Bitmap headBitmap = PhoneUtils.getContactPhoto(context, number);
        viewHolder.nameView.setText(name);
        viewHolder.timeView1.setText(callDate);
        viewHolder.timeView2.setText(callHm);
        viewHolder.locationView.setText(location);
        RequestBuilder<Drawable> requestBuilder;
        if (headBitmap != null) {
            requestBuilder = Glide.with(context).load(headBitmap);
        }
        else {
            requestBuilder = Glide.with(context).load(R.drawable.block_default_head);
        }
        // Glide loads into the holder's view and replaces whatever image a recycled holder was
        // showing.
        requestBuilder.into(viewHolder.headView);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_block_log, parent, false);
        final BlockLogViewHolder viewHolder = new BlockLogViewHolder(view);
        if (listener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    int position = viewHolder.getLayoutPosition();
                    listener.onItemClick(items.get(position));
                }
            });
        }
        return viewHolder;
    }

    /**
     * Finds the five views once per holder and applies the shared fonts to the four text views
     * through the adapter's context.
     */
    final class BlockLogViewHolder extends RecyclerView.ViewHolder {

        CircleImageView headView;
        TextView        nameView, locationView, timeView1, timeView2;

        BlockLogViewHolder(View itemView) {
            super(itemView);
            headView = itemView.findViewById(R.id.ivHead);
            nameView = itemView.findViewById(R.id.tvName);
            locationView = itemView.findViewById(R.id.tvLocation);
            timeView1 = itemView.findViewById(R.id.tvTime1);
            timeView2 = itemView.findViewById(R.id.tvTime2);
            PhoneUtils.applyFonts(context, null, new TextView[]{
                    nameView, locationView, timeView1, timeView2, }, null);
        }
    }
}
