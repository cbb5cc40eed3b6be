package id.loc.caller.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ContactComparator;
import com.ContactItem;
import com.mobile.number.info.mj.ajater.R;

import id.loc.caller.detail.DetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactActivityTest {

    @Before
    public void fillContacts() {
        TestContacts.clear();
        TestContacts.phone(1, "Bob", "555-0102");
        TestContacts.phone(2, "ann", "555-0101");
        TestContacts.phone(3, "张伟", "13800138000");
        TestContacts.phone(4, "Zoe", "555-0199");
        TestContacts.phone(5, "123 Pizza", "0800 123");
        TestContacts.phone(6, "Øyvind", "4790000000");
        TestContacts.phone(7, "No Number", "");
        TestContacts.sim("Carl", "555-0103");
        TestContacts.register();
    }

    @Test
    public void listsContactsUnderLetterHeadersWithHashLast() throws Exception {
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        RecyclerView list = loaded(activity);
        show("contacts", activity);
        assertEquals(Arrays.asList("[A]", "ann", "[B]", "Bob", "[C]", "Carl", "[Z]", "Zoe", "张伟",
                "[#]", "123 Pizza", "Øyvind"), rows(activity, list));
    }

    @Test
    public void searchNarrowsByNameOrNumberAndTapOpensDetail() throws Exception {
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        RecyclerView list = loaded(activity);
        EditText search = activity.findViewById(R.id.etSearch);
        search.setText("555-01");
        assertEquals(Arrays.asList("[A]", "ann", "[B]", "Bob", "[C]", "Carl", "[Z]", "Zoe"), rows(activity, list));
        search.setText("A");
        assertEquals(Arrays.asList("[A]", "ann", "[C]", "Carl", "[#]", "123 Pizza"), rows(activity, list));

        list.getChildAt(3).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("555-0103", intent.getStringExtra("EXTRA_NUMBER"));
    }

    @Test
    public void comparatorOrdersByLetterWithHashAfterZThenByNameIgnoringCase() {
        ContactItem hash = item("#", "1"), zoe = item("Z", "Zoe"), bob = item("A", "bob"),
                ann = item("A", "Ann"), nameless = item("A", null);
        List<ContactItem> items = new ArrayList<>(Arrays.asList(hash, zoe, bob, ann, nameless));
        Collections.sort(items, new ContactComparator());
        assertEquals(Arrays.asList(nameless, ann, bob, zoe, hash), items);
    }

    private static ContactItem item(String letter, String name) {
        return new ContactItem(name, "1", 0, 0, letter);
    }

    /** Waits for the contacts to load in the background and the list to be attached. */
    static RecyclerView loaded(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.rvContact);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return list;
    }

    /** The shown rows top to bottom: headers as "[X]", contacts by name. */
    static List<String> rows(Activity activity, RecyclerView list) {
        layout(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tvName);
            rows.add(name != null ? name.getText().toString()
                    : "[" + ((TextView) row.findViewById(R.id.tvContactName)).getText() + "]");
        }
        return rows;
    }

    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1200);
    }

    /** Draws the screen to /tmp/tblocking-screens/NAME.png. */
    static void show(String name, Activity activity) throws Exception {
        layout(activity);
        Bitmap bitmap = Bitmap.createBitmap(480, 1200, Bitmap.Config.ARGB_8888);
        activity.getWindow().getDecorView().draw(new android.graphics.Canvas(bitmap));
        File dir = new File("/tmp/tblocking-screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
