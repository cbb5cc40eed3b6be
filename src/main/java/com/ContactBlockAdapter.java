/*
 * Lists contacts for choosing which ones to block, using three row types taken from
 * ContactRecord.type: a header that shows the record's number field, a plain contact row with
 * photo and name, and a selectable contact row with a tick. The hosting activity must be a
 * BlockFromContactActivity. Selectable rows read and change its blockedContacts collection using
 * its allContacts list, then ask it to update its add button. A tick toggles every contact that
 * shares the tapped contact's number, and the whole list is then redrawn so all affected ticks
 * change together.
 */
package com;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.mobile.number.info.mj.ajater.R;

import id.loc.caller.block.BlockFromContactActivity;

import java.io.IOException;
import java.io.InputStream;

public final class ContactBlockAdapter extends BaseListAdapter<ContactRecord> {

    /**
     * Used to open contact photo streams for selectable rows.
     */
    private ContentResolver contentResolver;

    Activity activity;

    public ContactBlockAdapter(Activity context) {
        this.activity = context;
        contentResolver = activity.getContentResolver();
    }

    @Override
    public final int getLayoutId(int type) {
        // Types 1 to 3 map to the header, contact and selectable-contact layouts; any other type
        // returns 0.
        switch (type) {
            case 1:
                return R.layout.cell_contact_head;
            case 2:
                return R.layout.cell_contact_data;
            case 3:
                return R.layout.cell_contact_data_for_block;
        }
        return 0;
    }

    @Override
    public final void attachHolder(ItemViewHolder holder) {
        super.attachHolder(holder);
        PhoneUtils.applyFullSpan(holder, this);
    }

    @Override
    public final void bindItem(
            ItemViewHolder holder,
            ContactRecord item
    ) {
        switch (holder.getItemViewType()) {
            case 1: {
                // Header rows put the record's number field into the name view.
                String name = item.number;
                holder.setTextById(R.id.tvContactName, name);
            }
            break;
            case 2: {
                Uri uri = null;
                ContactItem data = item.contact;
                RequestBuilder<Drawable> requestBuilder;
                // Only a positive photoId makes Glide load from the contact's URI; otherwise the
                // default head is shown.
                if (data.photoId > 0) {
                    Long contactId = data.contactId;
                    uri = ContentUris.withAppendedId(
                            ContactsContract.Contacts.CONTENT_URI, contactId);
                    requestBuilder = Glide
                            .with(activity)
                            .load(uri);
                }
                else {
                    requestBuilder = Glide.with(activity).load(R.drawable.contact_default_head);
                }
                requestBuilder.into(holder.getHeadView());
                holder.setTextById(R.id.tvName, data.name);
            }
            break;
            case 3: {
                final ContactItem contact = item.contact;
                // 根据联系人ID获取图像
                RequestBuilder<Drawable> requestBuilder;
                // In selectable rows the photo is decoded synchronously from the contact's photo
                // stream during bind, and the resulting bitmap is handed to Glide.
                if (contact.photoId > 0) {
                    Long contactId = contact.contactId;
                    Uri uri = ContentUris.withAppendedId(
                            ContactsContract.Contacts.CONTENT_URI, contactId);
                    InputStream photoStream = ContactsContract.Contacts
                            .openContactPhotoInputStream(contentResolver, uri);
                    Bitmap bitmap = BitmapFactory.decodeStream(photoStream);
                    // The stream is closed only when one was opened; a failure on close is printed
                    // and otherwise ignored.
                    if (photoStream != null) {
                        try {
                            photoStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    requestBuilder = Glide
                            .with(activity).load(bitmap);
                }
                else {
                    requestBuilder = Glide.with(activity).load(R.drawable.contact_default_head);
                }
                requestBuilder.into(holder.getHeadView());

                holder.setTextById(R.id.tvName, contact.name);

                // 根据选中情况设置状态图片
                ImageView tickView = holder.findView(R.id.ivTick);
                tickView.setTag(contact);
                // The tick image reflects whether the activity currently counts this contact as
                // blocked.
                int tickResId = ((BlockFromContactActivity) activity).isBlocked(contact)
                        ? R.drawable.block_tick_on : R.drawable.block_tick_off;
                tickView.setImageResource(tickResId);
                tickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // 根据当前选中状态，移除或添加所有相同号码
                        if (((BlockFromContactActivity) activity).isBlocked(contact)) {
                            // 移除全部相同的
                            BlockFromContactActivity attachedActivity = (BlockFromContactActivity) activity;
                            // Scans all contacts and removes each one with the same number from
                            // blockedContacts, so two entries sharing a number are both unticked.
                            // contact.number must be non-null, because equals is called on it.
                            for (int i = 0; i < attachedActivity.allContacts.size(); i++) {
                                ContactItem contactInFor = attachedActivity.allContacts.get(i);
                                if (contact.number.equals(contactInFor.number)) {
                                    if (attachedActivity.blockedContacts.contains(contactInFor)) {
                                        attachedActivity.blockedContacts.remove(contactInFor);
                                    }
                                }
                            }
                        }
                        else {
                            // 添加所有相同的
                            final BlockFromContactActivity attachedActivity = (BlockFromContactActivity) activity;
                            // Adds each contact with the same number that is not already present,
                            // so no entry is added twice and every row for that number becomes
                            // ticked.
                            for (int i = 0; i < attachedActivity.allContacts.size(); i++) {
                                final ContactItem contactInFor = attachedActivity.allContacts.get(i);
                                if (contact.number.equals(contactInFor.number)) {
                                    if (!attachedActivity.blockedContacts.contains(contactInFor)) {
                                        attachedActivity.blockedContacts.add(contactInFor);
                                    }
                                }
                            }
                        }

                        // 更新内容和状态图片
                        ((BlockFromContactActivity) activity).updateAddButton();
                        // A full refresh is needed because rows other than the tapped one may
                        // share the number and must redraw their ticks.
                        notifyDataSetChanged();
                    }
                });
            }
            break;
        }
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        PhoneUtils.setupGridSpans(recyclerView, this);
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // As in the base class, every holder attached to the window gets the span adjustment
        // through attachHolder.
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        attachHolder(viewHolder);
    }
}
