/*
 * Tests that the rating prompt of CallerLocatorActivity appears after a geocoded result and what
 * its buttons do, each test with its own TestGeoServer and a freshly built activity. The numbers
 * are typed with "+", so the stored region plays no part. Searches go through
 * CallerLocatorActivityTest.search. The results are read from ShadowDialog, the started intent and
 * the "has_rated" preference.
 */
package id.loc.caller.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.TestGeoServer;
import com.mobile.number.info.mj.ajater.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rating prompt of the caller locator: shown after the first geocoded result, once.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    private TestGeoServer server;
    private CallerLocatorActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new TestGeoServer();
        activity = Robolectric.buildActivity(CallerLocatorActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void promptFollowsTheFirstGeocodedResultOnceAndRateOpensStorePage() throws Exception {
        // An empty results list gives the no_result toast, and no dialog may follow it.
        server.body = "{\"results\":[]}";
        CallerLocatorActivityTest.search(activity, "+12015550123");
        assertEquals(activity.getString(R.string.common_result_no_result), ShadowToast.getTextOfLatestToast());
        assertNull("no prompt without a geocoded result", ShadowDialog.getLatestDialog());

        // With the JERSEY_CITY body the same number now geocodes, which is what brings up the
        // prompt.
        server.body = TestGeoServer.JERSEY_CITY;
        CallerLocatorActivityTest.search(activity, "+12015550123");
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.rate_support_title), shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the Rate click's posted work run, both the dismissal and the started intent.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The store page is the market URI of the app's own package name.
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());

        CallerLocatorActivityTest.search(activity, "+12015550123");
        // A third result still leaves exactly one shown dialog, so a rated prompt is not shown
        // again.
        assertEquals("shown once", 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void laterJustClosesThePrompt() throws Exception {
        // The server body is left at its default, which still produces a geocoded result because
        // the prompt appears.
        CallerLocatorActivityTest.search(activity, "+12015550123");
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // Later also stores has_rated as true in the "studio_lib_preference_" file, just as Rate
        // leads to no further prompt.
        assertTrue(activity.getSharedPreferences("studio_lib_preference_", Context.MODE_PRIVATE)
                .getBoolean("has_rated", false));
    }
}
