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
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.PhoneUtils;
import com.mobile.number.info.mj.ajater.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The rating prompt of the caller locator: shown after the first geocoded result, once.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    /** Geocodes "New Jersey" only; any other address has no result. */
    private static final String NEW_JERSEY = "{\"results\":[{\"address_components\":[{\"long_name\":\"New Jersey\"}],"
            + "\"geometry\":{\"location\":{\"lat\":40.2,\"lng\":-74.6},"
            + "\"bounds\":{\"northeast\":{\"lat\":41.4,\"lng\":-73.9},\"southwest\":{\"lat\":38.9,\"lng\":-75.6}}}}]}";

    private HttpServer server;
    private String savedUrl;
    private CallerLocatorActivity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/geocode", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            byte[] body = (query.contains("address=New Jersey") ? NEW_JERSEY : "{\"results\":[]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        savedUrl = PhoneUtils.geocodeUrl;
        PhoneUtils.geocodeUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/geocode";
        activity = Robolectric.buildActivity(CallerLocatorActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        PhoneUtils.geocodeUrl = savedUrl;
        server.stop(0);
    }

    @Test
    public void promptFollowsTheFirstGeocodedResultOnceAndRateOpensStorePage() throws Exception {
        search("+14155550123");
        assertEquals("San Francisco, CA", ((TextView) activity.findViewById(R.id.tvLoc)).getText().toString());
        assertNull("no prompt without a geocoded result", ShadowDialog.getLatestDialog());

        search("+12015550123");
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.rate_support_title), shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());

        search("+12015550123");
        assertEquals("shown once", 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void laterJustClosesThePrompt() throws Exception {
        search("+12015550123");
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertTrue(activity.getSharedPreferences("studio_lib_preference_", Context.MODE_PRIVATE)
                .getBoolean("has_rated", false));
    }

    /** Types the number, presses search and waits until the geocoding result has been handled. */
    private void search(String number) throws Exception {
        EditText input = activity.findViewById(R.id.etNumber);
        input.setText(number);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View loading = activity.findViewById(R.id.layoutLoading);
        for (int i = 0; i < 100 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.INVISIBLE, loading.getVisibility());
    }
}
