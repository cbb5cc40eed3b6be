/*
 * Loads a fixed set of phone and SIM contacts through TestContacts and checks ContactActivity's
 * letter groups and search. The static helpers are shared with the block tests. loaded polls until
 * the background load attaches an adapter, and layout forces a 480×1200 measure so the
 * RecyclerView creates children. rows then reads those children top to bottom.
 */
package id.loc.caller.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.number.info.mj.ajater.R;

import id.loc.caller.detail.DetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    private ContactActivity activity;
    private RecyclerView list;

    @Before
    public void open() throws Exception {
        TestContacts.clear();
        TestContacts.phone(1, "Bob", "555-0102");
        TestContacts.phone(2, "amy", "555-0101");
        // Andy's number has a space instead of a dash, which the number search below keeps out.
        TestContacts.phone(8, "Andy", "555 0100");
        // The expected order places this name under [Z] after Zoe.
        TestContacts.phone(3, "张伟", "13800138000");
        TestContacts.phone(4, "Zoe", "555-0199");
        TestContacts.phone(5, "123 Pizza", "0800 123");
        // A name starting with Ø lists under "#" with the digit-led name.
        TestContacts.phone(6, "Øyvind", "4790000000");
        // A contact with an empty number does not appear in the list at all.
        TestContacts.phone(7, "No Number", "");
        TestContacts.sim("Carl", "555-0103");
        TestContacts.register();
        activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        list = loaded(activity);
    }

    /** Also ContactComparator's order: letters A-Z, then "#"; within a letter, names ignoring case. */
    @Test
    public void listsPhoneAndSimContactsUnderLetterHeadersWithHashLast() {
        // amy precedes Andy, and Carl from the SIM lists among the phone contacts.
        assertEquals(Arrays.asList("[A]", "amy", "Andy", "[B]", "Bob", "[C]", "Carl", "[Z]", "Zoe", "张伟",
                "[#]", "123 Pizza", "Øyvind"), rows(activity, list));
    }

    @Test
    public void searchNarrowsByNameOrNumberAndTapOpensDetail() {
        EditText search = activity.findViewById(R.id.etSearch);
        // The match follows the number as written, so Andy's "555 0100" is left out.
        search.setText("555-01");
        assertEquals(Arrays.asList("[A]", "amy", "[B]", "Bob", "[C]", "Carl", "[Z]", "Zoe"), rows(activity, list));
        search.setText("A");
        // "A" matches any name containing a in either case: amy, Andy, Carl and 123 Pizza, but not
        // Bob, Zoe or Øyvind.
        assertEquals(Arrays.asList("[A]", "amy", "Andy", "[C]", "Carl", "[#]", "123 Pizza"), rows(activity, list));

        // Index 4 is Carl: [A], amy, Andy, [C], Carl.
        list.getChildAt(4).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("555-0103", intent.getStringExtra("EXTRA_NUMBER"));
    }

    /** Waits for the contacts to load in the background and the list to be attached. */
    public static RecyclerView loaded(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.rvContact);
        // At most 100 rounds of 20 ms, about 2 s. On timeout the list is returned anyway and the
        // later assertions fail.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return list;
    }

    /** The shown rows top to bottom: headers as "[X]", contacts by name. */
    public static List<String> rows(Activity activity, RecyclerView list) {
        layout(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvName);
            // Contact rows have tvName, while header rows have only tvContactName, shown in
            // brackets.
            rows.add(name != null ? name.getText().toString()
                    : "[" + ((TextView) list.getChildAt(i).findViewById(R.id.tvContactName)).getText() + "]");
        }
        return rows;
    }

    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // EXACTLY fixes the size whatever the content. Without this pass the RecyclerView has no
        // children to read.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1200);
    }
}
