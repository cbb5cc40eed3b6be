/*
 * Checks, with Robolectric drawing natively, that BlockActivity's blocked-number list shows a
 * contact's photo cut to a circle, and a different default picture for a number with no contact. A
 * fake contacts provider answers phone lookups and photo queries. The test stores two blocked
 * numbers, builds the activity and waits until each row's head image is loaded. It then draws the
 * head views into bitmaps and samples single pixels.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mobile.number.info.mj.ajater.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

import id.loc.caller.block.BlockActivity;
import id.loc.caller.data_util.CircleImageView;

/**
 * Contact photos and the default head reach the blocked-number rows through Glide, drawn round.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlockNumberAdapterTest {

    @Before
    public void setUp() {
        TestApp.reset();
    }

    /** The contacts provider with one contact, id 7, number +12015550123, whose photo is red. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A phone filter lookup for the one known number returns contact id 7. Any other
            // filter path falls through to the photo branch and gets an empty cursor, so the
            // second number matches no contact.
            if (uri.getPath().equals("/data/phones/filter/+12015550123")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID});
                cursor.addRow(new Object[]{7L});
                return cursor;
            }
            // Photo queries get a cursor with just the PHOTO column, and only contact 7's photo
            // URI adds a row to it.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.Photo.PHOTO});
            if (uri.getPath().equals("/contacts/7/photo")) {
                // A solid red 20x20 PNG, so the centre pixel of the drawn head can be compared
                // with Color.RED exactly.
                Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
                red.eraseColor(Color.RED);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                red.compress(Bitmap.CompressFormat.PNG, 100, png);
                cursor.addRow(new Object[]{png.toByteArray()});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; the write methods below do nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void photoAndDefaultHeadAreShownRound() throws Exception {
        // Registers the fake provider under the contacts authority so contact lookups reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        BlockNumberDatabase db = BlockNumberDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Mom's number matches the fake contact and Bob's does not, so Bob's row falls back to the
        // default head. The test expects Mom's row, the later block time, at position 0.
        db.insert("Mom", "+12015550123", "2026-01-02 10:00:00");
        db.insert("Bob", "+14155550123", "2026-01-01 10:00:00");
        BlockActivity activity = Robolectric.buildActivity(BlockActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvBlockNumber);
        CircleImageView photo = head(list, 0);
        CircleImageView placeholder = head(list, 1);

        // The bitmap has the head view's size. The centre lies inside the circle, while the corner
        // pixel (1,1) lies outside it and must stay transparent.
        Bitmap drawn = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        photo.draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
        assertEquals("outside the circle", Color.TRANSPARENT, drawn.getPixel(1, 1));
        // Blanks the bitmap so the placeholder is drawn onto a clean surface of the same size.
        drawn.eraseColor(Color.TRANSPARENT);
        placeholder.draw(new Canvas(drawn));
        // The default head only has to differ from the contact photo at the centre.
        assertNotEquals(Color.RED, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
    }

    /** The row's head view once Glide has set its picture. */
    private static CircleImageView head(RecyclerView list, int position) throws Exception {
        // Runs pending main-thread work so the RecyclerView has laid out and bound its rows.
        shadowOf(Looper.getMainLooper()).idle();
        CircleImageView head = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivHead);
        // Images load off the main thread, so this polls up to 100 times at 50 ms, about five
        // seconds, idling the main looper each time so posted results are applied.
        for (int i = 0; i < 100 && head.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here, rather than later with a null drawable, when no picture arrived in time.
        assertNotNull(head.getDrawable());
        return head;
    }
}
