/*
 * Checks the remove dialog that a tapped row in BlockActivity's blocked-number list opens. Cancel
 * keeps every row; confirming removes only the tapped entry, both from the list and from the
 * BlockNumber table. Two entries share a name and number, so the test can tell removal by row from
 * removal by number. After each dialog step the main looper is idled so the list updates before
 * the asserts.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mobile.number.info.mj.ajater.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import id.loc.caller.block.BlockActivity;

/**
 * The remove dialog of the blocked-numbers tab, as BlockActivity shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockNumberFragmentTest {

    @Before
    public void setUp() {
        TestApp.reset();
    }

    @Test
    public void confirmedDialogRemovesTheTappedRowOnly() {
        BlockNumberDatabase db = BlockNumberDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Two Mom rows with the same number and different block times. Position 1 is expected to
        // be the later one, between Bob's row and the earlier Mom row.
        db.insert("Mom", "+12015550123", "2026-01-01 10:00:00");
        db.insert("Mom", "+12015550123", "2026-01-02 10:00:00");
        db.insert("Bob", "+14155550123", "2026-01-03 10:00:00");
        BlockActivity activity = Robolectric.buildActivity(BlockActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvBlockNumber);

        AlertDialog dialog = tapRow(list, 1);
        // The dialog title carries the tapped row's name.
        assertEquals("Mom", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel keeps all three rows.
        assertEquals(3, list.getAdapter().getItemCount());

        dialog = tapRow(list, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button closes the dialog and drops one row, and the row now at position 1
        // is the other Mom entry with the same number.
        assertFalse(dialog.isShowing());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("+12015550123", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tvNumber)).getText().toString());
        // Only the earlier Mom row is left in the table, so one row was deleted, not every row
        // with that name or number.
        try (Cursor rows = db.getReadableDatabase().rawQuery(
                "select block_time from BlockNumber where name = ? order by block_time;", new String[]{"Mom"})) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("2026-01-01 10:00:00", rows.getString(0));
        }
    }

    private static AlertDialog tapRow(RecyclerView list, int position) {
        // Idles before the tap so the rows are bound, and after it so the dialog is shown; the
        // latest dialog is the one this tap opened.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
