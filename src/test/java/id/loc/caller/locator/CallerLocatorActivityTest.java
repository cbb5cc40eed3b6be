/*
 * Robolectric tests of CallerLocatorActivity. setUp resets TestApp, starts a TestGeoServer, stores
 * the US region and builds one activity, then idles the main looper. Each test types numbers
 * through search(), which fires the keyboard's search action and waits until the loading view is
 * no longer VISIBLE. The checks read the text views, the private mapController field, the queries
 * recorded by the server, the started intents, the toasts and the BlockNumber table directly.
 * search() is package-visible because RatingPromptTest reuses it.
 */
package id.loc.caller.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.BlockNumberDatabase;
import com.CallSettings;
import com.MapController;
import com.TestApp;
import com.TestGeoServer;
import com.mobile.number.info.mj.ajater.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The caller locator: a typed number is looked up, shown and marked on the map; the calling-code
 * picker changes the prefix; the actions work on the shown number.
 */
@RunWith(RobolectricTestRunner.class)
public class CallerLocatorActivityTest {

    private TestGeoServer server;
    private CallerLocatorActivity activity;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        server = new TestGeoServer();
        // The region is stored before the build so that the prefix label starts as "US +1" and
        // numbers typed without "+" get +1.
        new CallSettings(RuntimeEnvironment.getApplication()).prefs.edit().putString("KEY_COUNTRY_CODE", "US").commit();
        activity = Robolectric.buildActivity(CallerLocatorActivity.class).setup().get();
        // Idling runs the work that startup posted to the main looper before the first test step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void searchShowsTheNumberAndMarksItsPlaceWithThePickedPrefix() throws Exception {
        // A bare number takes the picked prefix: 2012225356 becomes +12012225356.
        search(activity, "2012225356");
        assertEquals("+12012225356", text(R.id.tvName));
        assertEquals("Jersey City, NJ - Fixed line or mobile", text(R.id.tvMobile));
        // Comparing the whole list proves that exactly one geocode query was made, with address,
        // language and key parameters.
        assertEquals("[address=Jersey City, NJ&language=en&key=YOUR_API_KEY]", server.queries.toString());
        assertEquals("Jersey City", text(R.id.tvLoc));
        MapController map = ReflectionHelpers.getField(activity, "mapController");
        assertEquals(1, map.markers.size());
        assertEquals("Jersey City", map.markers.get(0).title);
        assertEquals(-74.12, map.cameraBounds.southwest.longitude, 1e-9);

        activity.findViewById(R.id.layoutIsdCode).performClick();
        // After GB is picked, the label becomes "GB +44" and the next bare number 2079460000 is
        // read as +442079460000, whose area, London, is the second query.
        TestGeoServer.pickRegion("GB");
        assertEquals("GB +44", text(R.id.tvIsdCode));
        search(activity, "2079460000");
        assertEquals("+442079460000", text(R.id.tvName));
        assertTrue(server.queries.toString(), server.queries.get(1).startsWith("address=London&"));
    }

    @Test
    public void actionsWorkOnTheShownNumber() throws Exception {
        search(activity, "2012225356");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // clickAndGetIntent returns the action and the data joined by a space; the call gives
        // ACTION_CALL because CALL_PHONE was granted just above.
        assertEquals(Intent.ACTION_CALL + " tel:+12012225356", clickAndGetIntent(R.id.layoutCall));
        assertEquals(Intent.ACTION_VIEW + " smsto:+12012225356", clickAndGetIntent(R.id.layoutSMS));
        activity.findViewById(R.id.layoutAddEdit).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        // This number matches no contact, so add opens ACTION_INSERT and carries the number in the
        // "phone" extra rather than in the data URI.
        assertEquals(Intent.ACTION_INSERT + " +12012225356", add.getAction() + " " + add.getStringExtra("phone"));

        block("Office");
        assertEquals("Office", blockedName("+12012225356"));
        search(activity, "2012225357");
        // An empty label is stored with the number itself as the name, while a typed label such as
        // "Office" is stored as given.
        block("");
        assertEquals("+12012225357", blockedName("+12012225357"));
    }

    @Test
    public void badInputGivesItsToastAndNoLookup() throws Exception {
        String tooShort = activity.getString(R.string.common_result_number_not_long_enough);
        String misplaced = activity.getString(R.string.common_result_number_error);
        // "+123" and "12" are too short; "62+81" has a plus that is not first, and "+62+8" has a
        // second plus, so both of those give the misplaced-number error.
        String[][] cases = {{"+123", tooShort}, {"12", tooShort}, {"62+81", misplaced}, {"+62+8", misplaced}};
        for (String[] c : cases) {
            search(activity, c[0]);
            // The input is used as the assertion message, so a failure names the case that broke.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            // Each rejected input leaves the no-number panel shown.
            assertEquals(c[0], View.VISIBLE, activity.findViewById(R.id.layoutNoNumber).getVisibility());
        }
        // A toll-free number has no place, so nothing is geocoded.
        search(activity, "8002345678");
        assertEquals("Unknown - Toll free", text(R.id.tvMobile));
        assertEquals(activity.getString(R.string.common_result_no_loc), ShadowToast.getTextOfLatestToast());
        // An empty query list proves that the toll-free number sent no geocode request.
        assertTrue(server.queries.toString(), server.queries.isEmpty());
    }

    @Test
    public void mapShowsThePlaceOfTheDevicesOwnNumber() throws Exception {
        // The device line number is set on the TelephonyManager shadow before a second activity is
        // built, and that activity looks up the device's own number when it starts.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setLine1Number("+12012225356");
        CallerLocatorActivity started = Robolectric.buildActivity(CallerLocatorActivity.class).setup().get();
        // The wait is on the new activity's marker, not on the one built in setUp.
        TestGeoServer.waitFor(() -> ReflectionHelpers.<MapController>getField(started, "mapController").markers.size() == 1);
        assertTrue(server.queries.toString(), server.queries.get(0).startsWith("address=Jersey City, NJ&"));
    }

    static void search(CallerLocatorActivity activity, String number) throws Exception {
        EditText input = activity.findViewById(R.id.etNumber);
        input.setText(number);
        // The text is set and the search action is fired through onEditorAction, as a keyboard
        // would do, instead of clicking a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View loading = activity.findViewById(R.id.layoutLoading);
        // The wait ends once the spinner is no longer VISIBLE, whether or not a lookup ran.
        TestGeoServer.waitFor(() -> loading.getVisibility() != View.VISIBLE);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String clickAndGetIntent(int id) {
        activity.findViewById(id).performClick();
        // A click that starts no intent returns null here, and the next line then throws a
        // NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }

    /** Opens the block dialog, types the label and presses Add. */
    private void block(String label) {
        activity.findViewById(R.id.layoutBlock).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(label);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the database write that the Add click posted run before blockedName reads
        // the table.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String blockedName(String number) {
        try (Cursor cursor = BlockNumberDatabase.getInstance(activity).getReadableDatabase()
                .rawQuery("select name from BlockNumber where number = ?", new String[]{number})) {
            // The name column is read straight from the BlockNumber table and is null when no row
            // exists; try-with-resources closes the cursor.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
