/*
 * Lists the numbers stored in the BlockNumber table, most recently blocked first, and removes one
 * after the user confirms in a dialog. onCreateView opens the BlockNumberDatabase and a vertical
 * list. loadNumbers then reads every row into the shared items list and binds a new
 * BlockNumberAdapter with the click listener. The confirm button deletes the matching rows and
 * calls loadNumbers again to refresh. One fragment instance is shared through getInstance.
 */
package com;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.number.info.mj.ajater.R;

import java.util.ArrayList;

public final class BlockNumberFragment extends Fragment {

    public BlockNumberDatabase database;

    private BlockNumberAdapter      adapter;
    private RecyclerView            recyclerView;
    private static BlockNumberFragment instance;
    private ArrayList<BlockNumberItem> items;

    /**
     * Synchronized lazy creation of the single shared instance. The arguments bundle, with "data"
     * set to 0, is attached only on first creation.
     */
    public static synchronized BlockNumberFragment getInstance() {
        if (instance == null) {
            instance = new BlockNumberFragment();
            Bundle args = new Bundle();
            args.putInt("data", 0);
            instance.setArguments(args);
        }
        return instance;
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_block_number, container, false);
        database = BlockNumberDatabase.getInstance(getActivity());
        recyclerView = view.findViewById(R.id.rvBlockNumber);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Created here, before loadNumbers, which clears and refills this same list on every call.
        items = new ArrayList<>();

        loadNumbers();
        return view;
    }

    /**
     * 加载拦截号码列表
     */
    public final void loadNumbers() {
        items.clear();

        String sql = "select * from BlockNumber order by block_time desc;";
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, null);
        try {
            // With no rows, moveToFirst is false and an empty adapter is still installed below.
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String number = cursor.getString(cursor.getColumnIndex("number"));
                    String blockTime = cursor.getString(cursor.getColumnIndex("block_time"));
                    // blockTime is kept on the item so that a delete can match the exact row.
                    BlockNumberItem item = new BlockNumberItem(name, number, blockTime);
                    items.add(item);
                }
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Each reload installs a new adapter over the refilled list rather than notifying the
        // previous one.
        adapter = new BlockNumberAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        // The adapter reads this field when it creates row holders.
        adapter.listener = clickListener;
    }

    private BlockNumberClickListener clickListener = new BlockNumberClickListener() {
        @Override
        public final void onItemClick(final BlockNumberItem item) {
            new MaterialDialog.Builder(getActivity())
                    .title(item.name)
                    .content(R.string.block_number_delete_content)
                    .negativeText(R.string.common_cancel)
                    .applyTheme()
                    .positiveText(R.string.common_remove)
                    .onPositive(new MaterialDialog.ButtonClickListener() {
                        @Override
                        public final void onClick(
                                MaterialDialog dialog,
                                DialogAction which
                        ) {
                            String name = item.name;
                            String number = item.number;
                            String blockTime = item.blockTime;
                            // Matches on name, number and block_time together, so only rows equal
                            // in all three are removed, including duplicates of the tapped row.
                            String sql = "delete from BlockNumber"
                                    + " where name=?"
                                    + " and number=?"
                                    // 同时根据时间移除
                                    + " and block_time=?"
                                    + ";";
                            database.getReadableDatabase().execSQL(sql, new Object[]{name, number, blockTime});
                            // Reloading rebuilds the list from the table, so the removed row
                            // disappears.
                            loadNumbers();
                        }
                    }).show();
        }
    };
}
