/*
 * Robolectric tests that open DetailActivity with an EXTRA_NUMBER intent extra and the region
 * stored as US, against a TestGeoServer created for each test and stopped afterwards. The contacts
 * that a test registers are cleared in tearDown. The map's private field is read by reflection to
 * check its markers and camera bounds. The tests also check the text views, the intents started by
 * clicking the action views, the clipboard, the toasts and the block database.
 */
package id.loc.caller.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.BlockNumberDatabase;
import com.CallSettings;
import com.MapController;
import com.TestApp;
import com.TestGeoServer;
import com.mobile.number.info.mj.ajater.R;

import id.loc.caller.contact.TestContacts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The number detail screen: the number's contact, area, type and place once the map is ready,
 * and its actions.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    private TestGeoServer server;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        // A new server is made for each test, so its body and queries fields start fresh; tearDown
        // stops it.
        server = new TestGeoServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // Only the first test registers a contact, and clearing it here keeps it out of the
        // lookups of the tests that run after it.
        TestContacts.clear();
    }

    @Test
    public void detailShowsTheContactAndPlaceAndActsOnTheNumber() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The region is stored before the activity is built, because setup() runs its create,
        // start and resume with whatever setting is present at that moment.
        new CallSettings(app).prefs.edit().putString("KEY_COUNTRY_CODE", "US").commit();
        // The contact id 7 set here is the one the edit intent's URI must end with further down.
        TestContacts.phone(7, "Alice", "+12012225356");
        TestContacts.register();
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
                new Intent(app, DetailActivity.class).putExtra("EXTRA_NUMBER", "+12012225356")).setup().get();
        // The null check comes first because the map field is read by reflection and may not be
        // assigned yet when polling begins; waiting for exactly one marker means the geocode
        // result has arrived.
        TestGeoServer.waitFor(() -> map(activity) != null && map(activity).markers.size() == 1);
        MapController map = map(activity);
        assertEquals("Jersey City", map.markers.get(0).title);
        assertEquals(40.66, map.cameraBounds.southwest.latitude, 1e-9);
        // The four views are joined with "|" so that one assertion shows all four values when it
        // fails; tvMobile holds the area and the number type together.
        assertEquals("+12012225356|Alice|Jersey City, NJ - Fixed line or mobile|Jersey City", text(activity, R.id.tvNumber)
                + "|" + text(activity, R.id.tvName) + "|" + text(activity, R.id.tvMobile) + "|" + text(activity, R.id.tvLoc));
        // The geocoded address is the area part "Jersey City, NJ" of tvMobile, not the contact's
        // name.
        assertTrue(server.queries.get(0).startsWith("address=Jersey City, NJ&"));

        activity.findViewById(R.id.ivCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+12012225356", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.detail_copied), ShadowToast.getTextOfLatestToast());

        // CALL_PHONE is granted before the call click, so that the click starts an intent instead
        // of taking the permission path.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.layoutCall).performClick();
        // getNextStartedActivity removes the intents in the order they were started, so each click
        // is followed by exactly one read.
        assertEquals("tel:+12012225356", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.layoutSMS).performClick();
        assertEquals("smsto:+12012225356", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.layoutAddEdit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // The number belongs to contact 7, so add/edit opens ACTION_EDIT on that contact's URI;
        // for a number with no contact, the locator test expects ACTION_INSERT instead.
        assertEquals(Intent.ACTION_EDIT + " content://com.android.contacts/contacts/7",
                edit.getAction() + " " + edit.getDataString());

        activity.findViewById(R.id.layoutBlock).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that work posted by the confirm click runs before the
        // database is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BlockNumberDatabase.getInstance(app).contains("+12012225356"));
    }

    @Test
    public void destroyingAnEarlierScreenLeavesTheNewerScreensResult() throws Exception {
        // The earlier screen is fully set up while the newer one is only created; both look up the
        // same number.
        ActivityController<DetailActivity> earlier = open().setup();
        DetailActivity newer = open().create().get();
        // The earlier screen is destroyed while the newer one's lookup may still be pending, and
        // the newer one must still receive its marker and hide its spinner.
        earlier.destroy();
        TestGeoServer.waitFor(() -> map(newer) != null && map(newer).markers.size() == 1);
        assertEquals(View.INVISIBLE, newer.findViewById(R.id.layoutLoading).getVisibility());
    }

    @Test
    public void aFailedLookupStopsTheSpinnerWithNoResult() throws Exception {
        // The server answers with a non-OK status, which the screen must handle by showing the
        // no_result toast rather than a place.
        server.body = "{\"status\":\"OVER_QUERY_LIMIT\",\"error_message\":\"100% of the daily quota is used\"}";
        DetailActivity activity = open().setup().get();
        View loading = activity.findViewById(R.id.layoutLoading);
        TestGeoServer.waitFor(() -> loading.getVisibility() != View.VISIBLE);
        assertEquals(activity.getString(R.string.common_result_no_result), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the detail screen of a Jersey City number. */
    private static ActivityController<DetailActivity> open() {
        Context app = RuntimeEnvironment.getApplication();
        // open() returns the controller unstarted, so each caller can choose between setup() and
        // create().
        new CallSettings(app).prefs.edit().putString("KEY_COUNTRY_CODE", "US").commit();
        return Robolectric.buildActivity(DetailActivity.class,
                new Intent(app, DetailActivity.class).putExtra("EXTRA_NUMBER", "+12012225356"));
    }

    private static MapController map(DetailActivity activity) {
        // The field is private and is looked up by the name "map", so renaming it in
        // DetailActivity breaks these tests at run time; the locator tests use "mapController".
        return ReflectionHelpers.getField(activity, "map");
    }

    private static String text(DetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
