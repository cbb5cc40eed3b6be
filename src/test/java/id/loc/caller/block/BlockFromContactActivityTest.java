/*
 * Fills TestContacts, opens the contact picker through BlockActivity's first add option, and
 * checks its letter groups, tick behaviour, the count on the add button and what ends up blocked.
 * Row names come from ContactActivityTest.rows, and a tick's state is read from the drawable
 * resource it was made from.
 */
package id.loc.caller.block;

import static id.loc.caller.contact.ContactActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.BlockNumberDatabase;
import com.TestApp;
import com.mobile.number.info.mj.ajater.R;

import id.loc.caller.contact.TestContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class BlockFromContactActivityTest {

    @Test
    public void tickingTicksSameNumberAndAddBlocksEachNumberOnce() throws Exception {
        // Resets the block singletons so the database and tabs belong to this test's application.
        TestApp.reset();
        TestContacts.clear();
        // Ann and Annie share a number, and so does the SIM entry "Ann SIM", giving three rows for
        // one number.
        TestContacts.phone(1, "Ann", "5550101");
        TestContacts.phone(2, "Annie", "5550101");
        TestContacts.phone(3, "Bob", "5550102");
        TestContacts.phone(4, "Carl", "5550103");
        TestContacts.phone(5, "Zed", "5550104");
        TestContacts.phone(6, "Zoe", "5550105");
        TestContacts.sim("Ann SIM", "5550101");
        TestContacts.register();
        BlockNumberDatabase db = BlockNumberDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Carl is blocked beforehand, yet the expected list still shows him.
        db.insert("Carl", "5550103", "2024-01-01 00:00:00");

        BlockActivity block = Robolectric.buildActivity(BlockActivity.class).setup().get();
        layout(block);
        block.findViewById(R.id.ivFunction).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The activity is built from the intent the picker started, so it gets the same extras.
        Intent next = shadowOf(block).getNextStartedActivity();
        BlockFromContactActivity activity = Robolectric.buildActivity(BlockFromContactActivity.class, next).setup().get();
        RecyclerView list = loaded(activity);
        TextView add = activity.findViewById(R.id.tvAdd);
        assertEquals(Arrays.asList("[A]", "Ann", "Ann SIM", "Annie", "[B]", "Bob", "[C]", "Carl", "[Z]", "Zed", "Zoe"),
                rows(activity, list));
        assertFalse(add.isEnabled());

        tick(activity, list, "Ann");
        // Ticking Ann also ticks every other row with 5550101, but the count is 1 because it
        // counts numbers, not rows.
        assertEquals(Arrays.asList("Ann", "Ann SIM", "Annie"), ticked(activity, list));
        assertEquals("Block (1)", add.getText().toString());
        tick(activity, list, "Bob");
        tick(activity, list, "Carl");
        // Ticking Bob a second time unticks him, leaving 5550101 and 5550103, so the count reads
        // 2.
        tick(activity, list, "Bob");
        assertEquals(Arrays.asList("Ann", "Ann SIM", "Annie", "Carl"), ticked(activity, list));
        assertEquals("Block (2)", add.getText().toString());

        add.performClick();
        assertTrue(activity.isFinishing());
        assertEquals("Numbers blocked", ShadowToast.getTextOfLatestToast());
        assertTrue(db.contains("5550101"));
        // The blocked tab holds 2 numbers: Carl's existing 5550103 and 5550101 added once despite
        // its three rows.
        assertEquals(2, ((RecyclerView) block.findViewById(R.id.rvBlockNumber)).getAdapter().getItemCount());
    }

    @Test
    public void numbersWithoutANameListUnderHash() throws Exception {
        TestContacts.clear();
        TestContacts.phone(1, "Ann", "5550101");
        // An empty phone name and a null SIM name both list under "#" with empty text.
        TestContacts.phone(2, "", "5550102");
        TestContacts.sim(null, "5550103");
        TestContacts.register();
        BlockFromContactActivity activity = Robolectric.buildActivity(BlockFromContactActivity.class).setup().get();
        assertEquals(Arrays.asList("[A]", "Ann", "[#]", "", ""), rows(activity, loaded(activity)));
    }

    private static void tick(BlockFromContactActivity activity, RecyclerView list, String name) {
        // Uses the row's index among the laid-out children, so every row must fit the 480×1200
        // layout, and indexOf takes the first row with that name.
        list.getChildAt(rows(activity, list).indexOf(name)).findViewById(R.id.ivTick).performClick();
    }

    /** Names of the shown rows whose tick is on. */
    private static List<String> ticked(BlockFromContactActivity activity, RecyclerView list) {
        List<String> rows = rows(activity, list), names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView tick = list.getChildAt(i).findViewById(R.id.ivTick);
            // Header rows have no tick view, hence the null check.
            if (tick != null && shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.block_tick_on) {
                names.add(rows.get(i));
            }
        }
        return names;
    }
}
