package id.loc.caller.contact;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts as Android's contacts provider gives them (phone rows, phone lookup, the
 * photo filter) and the SIM's as its icc provider does. Tests add rows, then call register().
 */
public class TestContacts extends ContentProvider {

    /** contact_id, display_name, data1 (the number), photo_id */
    static final List<Object[]> PHONE = new ArrayList<>();
    static final List<Object[]> SIM = new ArrayList<>();

    public static void phone(long id, String name, String number) {
        PHONE.add(new Object[]{id, name, number, 0L});
    }

    public static void sim(String name, String number) {
        SIM.add(new Object[]{name, number, null, (long) SIM.size() + 1});
    }

    public static void register() {
        Robolectric.buildContentProvider(TestContacts.class).create(ContactsContract.AUTHORITY);
        Robolectric.buildContentProvider(TestContacts.class).create("icc");
    }

    public static void clear() {
        PHONE.clear();
        SIM.clear();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if ("icc".equals(uri.getAuthority())) {
            // The SIM provider ignores the projection and always gives these columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{"name", "number", "emails", "_id"});
            for (Object[] row : SIM) {
                cursor.addRow(row);
            }
            return cursor;
        }
        String[] all = {"contact_id", "display_name", "data1", "photo_id"};
        String[] columns = projection == null ? all : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        List<String> path = uri.getPathSegments();
        boolean lookup = path.get(0).equals("phone_lookup") || path.contains("filter");
        if (!lookup && !uri.getPath().equals("/data/phones")) {
            return cursor;
        }
        for (Object[] row : PHONE) {
            if (lookup && !PhoneNumberUtils.compare((String) row[2], uri.getLastPathSegment())) {
                continue;
            }
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row[java.util.Arrays.asList(all).indexOf(columns[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
