/*
 * Gives adapters access to a row's child views by id, with helpers for the head image and for
 * setting text in the shared light typeface.
 */
package com;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.mobile.number.info.mj.ajater.R;

import id.loc.caller.data_util.CircleImageView;

/**
 * 单元格项目视图句柄，仅调用findViewById一次
 */
public final class ItemViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> viewCache = new SparseArray<>();

    ItemViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    final <T extends View> T findView(int id) {
        View view = viewCache.get(id);
        // A missing id stores null, which the next get also returns, so an absent view is searched
        // for again on every call.
        if (view == null) {
            view = this.itemView.findViewById(id);
            viewCache.put(id, view);
        }
        // Unchecked cast: the caller's expected type must match the view found, or a
        // ClassCastException occurs at the call site.
        return (T) view;
    }

    final CircleImageView getHeadView() {
        return this.findView(R.id.ivHead);
    }

    final void setTextById(int id, String text) {
        TextView textView = findView(id);
        textView.setText(text);
        // When no light typeface is loaded, the view keeps its current typeface.
        if (PhoneUtils.lightTypeface != null) {
            textView.setTypeface(PhoneUtils.lightTypeface);
        }
    }
}
