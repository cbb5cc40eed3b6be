/*
 * Shows a list of AreaCode entries in a RecyclerView, with one inflated cell per entry showing the
 * name and the code in two text views. Each holder looks up its two views once and applies the
 * shared fonts through PhoneUtils using the adapter's activity, so binding only has to set the
 * text.
 */
package com;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.number.info.mj.ajater.R;

import java.util.ArrayList;

public final class AreaCodeAdapter extends RecyclerView.Adapter {

    private Activity       activity;
    /**
     * Kept by reference and read on every count and bind, so changes to it appear only after the
     * adapter is notified.
     */
    public ArrayList<AreaCode> items;

    public AreaCodeAdapter(Activity activity, ArrayList<AreaCode> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        // Ids equal positions, so they identify slots rather than entries: an entry that moves
        // gets a different id.
        return position;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AreaCodeViewHolder viewHolder = (AreaCodeViewHolder) holder;
        AreaCode areaCode = items.get(position);
        viewHolder.areaNameView.setText(areaCode.name);
        viewHolder.areaCodeView.setText(areaCode.code);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_area_code, parent, false);
        AreaCodeViewHolder viewHolder = new AreaCodeViewHolder(view);
        return viewHolder;
    }

    /**
     * Declared as an inner class so its constructor can reach the enclosing adapter's activity for
     * font setup.
     */
    final class AreaCodeViewHolder extends RecyclerView.ViewHolder {

        TextView areaNameView, areaCodeView;

        AreaCodeViewHolder(View itemView) {
            super(itemView);
            areaNameView = itemView.findViewById(R.id.tvAreaName);
            areaCodeView = itemView.findViewById(R.id.tvAreaCode);
            PhoneUtils.applyFonts(activity, null, new TextView[]{areaNameView, areaCodeView}, null);
        }
    }
}
