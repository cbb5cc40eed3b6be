/*
 * Shows the stored blocked-call log, newest first, and deletes an entry once the user confirms in
 * a dialog. onCreateView opens the BlockNumberDatabase, sets up a vertical list and reads the
 * country code from CallSettings. loadLogs then queries the BlockLog table, derives a location for
 * each number and binds a fresh BlockLogAdapter. After a confirmed delete, loadLogs runs again so
 * the list matches the table. One fragment instance is shared through getInstance.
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

public final class BlockLogFragment extends Fragment {

    private static BlockLogFragment instance;

    private RecyclerView         recyclerView;
    private BlockLogAdapter      adapter;
    private ArrayList<BlockLogItem> logs;

    public BlockNumberDatabase database;

    // 通话所在地区码
    private String regionCode;

    /**
     * Synchronized lazy creation of the one shared fragment. The arguments bundle, with "data" set
     * to 1, is attached only on first creation.
     */
    public static synchronized BlockLogFragment getInstance() {
        if (instance == null) {
            instance = new BlockLogFragment();
            Bundle args = new Bundle();
            args.putInt("data", 1);
            instance.setArguments(args);
        }
        return instance;
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_block_log, container, false);
        database = BlockNumberDatabase.getInstance(getActivity());
        recyclerView = view.findViewById(R.id.rvBlockLog);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        logs = new ArrayList<>();
        // Read once per view creation and used as the default region for every location lookup in
        // loadLogs.
        regionCode = new CallSettings(getActivity()).getCountryCode();

        loadLogs();
        return view;
    }

    /**
     * 加载拦截日志列表
     */
    public final void loadLogs() {
        // Cleared first because the same list object is refilled on every reload.
        logs.clear();

        String sql = "select * from BlockLog order by call_time desc;";
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, null);
        try {
            // An empty table leaves moveToFirst false, so the list stays empty and an empty
            // adapter is still installed.
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String number = cursor.getString(cursor.getColumnIndex("number"));
                    String callTime = cursor.getString(cursor.getColumnIndex("call_time"));

                    // 通话位置
                    String location;
                    // Requires a non-null number column. An empty number gets the "unknown" string
                    // instead of a geo lookup.
                    int length = number.length();
                    if (length == 0) {
                        location = getString(R.string.common_unknown);
                    }
                    else {
                        location = PhoneUtils.getGeoDescription(getActivity(), number, regionCode);
                    }

                    BlockLogItem item = new BlockLogItem(name, number, callTime, location);
                    logs.add(item);
                }
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Each load builds a new adapter instead of notifying the old one, so the list is rebound
        // from scratch every time.
        adapter = new BlockLogAdapter(getActivity(), logs);
        recyclerView.setAdapter(adapter);
        // The adapter reads this listener when it creates row holders.
        adapter.listener = clickListener;
    }

    private BlockLogClickListener clickListener = new BlockLogClickListener() {
        @Override
        public final void onItemClick(final BlockLogItem item) {
            new MaterialDialog.Builder(getActivity())
                    .title(item.name)
                    .content(R.string.block_log_delete_content)
                    .negativeText(R.string.common_cancel)
                    .applyTheme()
                    .positiveText(R.string.common_delete)
                    .onPositive(new MaterialDialog.ButtonClickListener() {
                        @Override
                        public final void onClick(
                                MaterialDialog dialog,
                                DialogAction which
                        ) {
                            String name = item.name;
                            String number = item.number;
                            String callTime = item.callTime;
                            // Deletes every row that matches all three values, so identical log
                            // rows are removed together.
                            String sql = "delete from BlockLog"
                                    + " where name=?"
                                    + " and number=?"
                                    // 同时根据时间移除
                                    + " and call_time=?"
                                    + ";";
                            database.getReadableDatabase().execSQL(sql, new Object[]{name, number, callTime});
                            loadLogs();
                        }
                    }).show();
        }
    };
}
