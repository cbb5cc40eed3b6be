/*
 * Drives BlockActivity's two tabs, the blocked numbers and the block log, over a
 * BlockNumberDatabase rebuilt for each test. open builds the activity, forces a 480×1200 layout
 * and idles the main looper so loaded data is on screen. rows reads the visible RecyclerView
 * children as space-joined texts. The last two tests exercise the tab widgets: TabIndicatorView
 * drawing, and SlidingTabLayout with an empty pager and with a pager set a second time.
 */
package id.loc.caller.block;

import static id.loc.caller.contact.ContactActivityTest.layout;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.BlockNumberDatabase;
import com.TabIndicatorView;
import com.TestApp;
import com.mobile.number.info.mj.ajater.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class BlockActivityTest {

    private BlockNumberDatabase db;

    @Before
    public void freshDatabase() {
        // reset must come first; otherwise getInstance returns the helper bound to the previous
        // test's application.
        TestApp.reset();
        db = BlockNumberDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void blockedNumberTabListsNewestFirstAndManualFormBlocksANumber() {
        // The rows are inserted out of time order, so the expected Newest, Middle, Old order shows
        // the list sorts by call time descending, not by insertion.
        db.insert("Old", "5550001", "2024-01-05 09:00:00");
        db.insert("Newest", "5550003", "2024-03-01 08:00:00");
        db.insert("Middle", "5550002", "2024-02-10 23:59:59");
        BlockActivity activity = open(new Intent());
        RecyclerView list = activity.findViewById(R.id.rvBlockNumber);
        assertEquals(Arrays.asList("Newest 5550003", "Middle 5550002", "Old 5550001"), rows(activity, list));

        activity.findViewById(R.id.ivFunction).performClick();
        AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the source picker is manual entry; lower-casing ignores the label's case.
        assertEquals("enter a number", shadowOf(source).getItems()[1].toString().toLowerCase());
        shadowOf(source).clickOnItem(1);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        EditText number = form.findViewById(R.id.etNumber);
        TextView add = form.findViewById(R.id.tvAdd);
        assertFalse(add.isEnabled());
        // With two digits the button stays off, and with three it turns on, so three digits is the
        // shortest accepted number.
        number.setText("12");
        assertFalse(add.isEnabled());
        number.setText("123");
        assertTrue(add.isEnabled());
        add.performClick();
        assertFalse(form.isShowing());
        assertEquals("Number blocked", ShadowToast.getTextOfLatestToast());
        // A manually entered number is shown with the number as its name, and being newest it is
        // the top row.
        assertEquals("123 123", rows(activity, list).get(0));
        assertTrue(db.contains("123"));
    }

    @Test
    public void notificationExtraOpensBlockLogWithTimeAndLocationAndDeleteClearsIt() {
        // Log rows go straight into the BlockLog table so each call time is fixed.
        String sql = "insert into BlockLog(name, number, call_time) values(?, ?, ?);";
        db.getWritableDatabase().execSQL(sql, new Object[]{"Spam", "+16502530000", "2024-05-06 07:08:09"});
        db.getWritableDatabase().execSQL(sql, new Object[]{"Later", "+442079460000", "2024-05-07 21:30:00"});
        // Extra value 1 opens the second tab, the block log.
        BlockActivity activity = open(new Intent().putExtra(BlockActivity.toTabItemExtra, 1));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabLayout)).getChildAt(0);
        // With tab 1 current, it gets the second colour and tab 0 the first.
        assertEquals(0xFF4D4D4D, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
        assertEquals(0xFF2FB6DD, ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
        RecyclerView list = activity.findViewById(R.id.rvBlockLog);
        // The seconds are dropped from the shown time, and the location comes from the number:
        // +1650… shows Mountain View, CA and +44207… shows London, with the newer call first.
        assertEquals(Arrays.asList("Later 2024-05-07 21:30 London", "Spam 2024-05-06 07:08 Mountain View, CA"),
                rows(activity, list));

        activity.findViewById(R.id.ivFunction).performClick();
        // The positive button confirms clearing, and idling lets the posted work finish before the
        // list is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, rows(activity, list).size());
        // An empty table shows the delete reached the database, not only the list.
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "BlockLog"));
    }

    @Test
    public void tabStripDrawsTwoTabsWithItsDefaultColours() {
        // No assertion: the test passes if laying out and drawing two tabs with default colours
        // throws nothing.
        TabIndicatorView strip = new TabIndicatorView(RuntimeEnvironment.getApplication());
        strip.addView(new TextView(RuntimeEnvironment.getApplication()));
        strip.addView(new TextView(RuntimeEnvironment.getApplication()));
        // The layout gives the strip a size so draw has a non-empty area.
        strip.layout(0, 0, 200, 40);
        strip.draw(new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void tabsAcceptAnEmptyPagerAndFollowAPagerSetAgain() {
        BlockActivity activity = open(new Intent());
        ViewPager empty = new ViewPager(activity);
        // With no pages, setViewPager must cope with building zero tabs.
        empty.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 0; }
            @Override public boolean isViewFromObject(View view, Object page) { return false; }
        });
        new SlidingTabLayout(activity).setViewPager(empty);

        SlidingTabLayout tabLayout = activity.findViewById(R.id.tabLayout);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Setting the activity's own pager again must not duplicate tabs (still 2), and the
        // highlight must follow setCurrentItem(1).
        tabLayout.setViewPager(pager);
        pager.setCurrentItem(1);
        ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals(0xFF4D4D4D, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
        assertEquals(0xFF2FB6DD, ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
    }

    private static BlockActivity open(Intent intent) {
        BlockActivity activity = Robolectric.buildActivity(BlockActivity.class, intent).setup().get();
        layout(activity);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Each shown row's texts joined by spaces. */
    private static List<String> rows(BlockActivity activity, RecyclerView list) {
        // Lays out again so the children reflect the adapter's latest data.
        layout(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // texts skips ids a row lacks, so each row type yields only its own fields.
            rows.add(TestApp.texts(list.getChildAt(i), R.id.tvName, R.id.tvNumber, R.id.tvTime1, R.id.tvTime2, R.id.tvLocation));
        }
        return rows;
    }
}
