/*
 * Serves contact rows from two static lists: under the contacts authority it answers /data/phones
 * and lookups by number, and under "icc" it returns every SIM row. The lists are static and so
 * outlive a test, so tests call clear, add rows, then register. Both registered instances read the
 * same lists.
 */
package id.loc.caller.contact;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

import java.util.*;

/**
 * The contacts provider (phone rows, phone lookup, photo filter) and the SIM's icc provider, as
 * Android's answer the app's queries. Tests add rows, then register().
 */
public class TestContacts extends ContentProvider {

    /**
     * Order matches the arrays built by phone, so an index here picks a row's value.
     */
    private static final List<String> COLUMNS = Arrays.asList("contact_id", "display_name", "data1", "photo_id");
    private static final List<Object[]> PHONE = new ArrayList<>(), SIM = new ArrayList<>();

    public static void phone(long id, String name, String number) {
        // photo_id is 0 for every phone row.
        PHONE.add(new Object[]{id, name, number, 0L});
    }

    public static void sim(String name, String number) {
        // SIM rows follow the icc column order: name, number, empty emails, then an _id counting
        // from 1 in insertion order.
        SIM.add(new Object[]{name, number, null, SIM.size() + 1L});
    }

    public static void register() {
        // One instance for each authority, both answering from the shared lists.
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
            // The SIM provider gives its own columns whatever the projection.
            MatrixCursor cursor = new MatrixCursor(new String[]{"name", "number", "emails", "_id"});
            for (Object[] row : SIM) {
                cursor.addRow(row);
            }
            return cursor;
        }
        // A null projection returns all four columns.
        String[] columns = projection == null ? COLUMNS.toArray(new String[0]) : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        // Lookup and filter URIs carry the number as their last path segment.
        boolean lookup = uri.getPathSegments().contains("phone_lookup") || uri.getPathSegments().contains("filter");
        // Any other contacts URI gets an empty cursor with the requested columns.
        if (!lookup && !uri.getPath().equals("/data/phones")) {
            return cursor;
        }
        for (Object[] row : PHONE) {
            // Without a lookup every phone row is returned. With a lookup, only the rows whose
            // number PhoneNumberUtils.compare finds equal to the last segment are returned.
            if (!lookup || PhoneNumberUtils.compare((String) row[2], uri.getLastPathSegment())) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // Each requested column must be one of COLUMNS, since indexOf gives -1 for any
                    // other.
                    values[i] = row[COLUMNS.indexOf(columns[i])];
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
