/*
 * Checks PhoneUtils' number types and place descriptions for fixed numbers, its parsing of a
 * geocoding reply served by TestGeoServer, and the defaults of CallSettings. Results are compared
 * as whole strings, so any change to a label or format fails at once.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the number screens rest on: number types, area and place descriptions, the geocoding
 * reply, the settings' defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void numberTypeLabels() {
        // Labels come back as text: mobile, fixed line, either of the two, toll free, and Unknown
        // for input that does not parse.
        assertEquals("Mobile", PhoneUtils.getNumberType(context, "+8613800138000", "US"));
        assertEquals("Fixed line", PhoneUtils.getNumberType(context, "+442079460000", "US"));
        // Without a plus, the number is read in the US region passed in.
        assertEquals("Fixed line or mobile", PhoneUtils.getNumberType(context, "2012225356", "US"));
        assertEquals("Toll free", PhoneUtils.getNumberType(context, "+18002345678", "US"));
        assertEquals("Unknown", PhoneUtils.getNumberType(context, "abc", "US"));
    }

    @Test
    public void geoDescriptionPutsTheChosenCallingCodeBeforeNumbersWithoutPlus() {
        // With the country set to GB, a number without a plus is read with 44 in front of it, so
        // it resolves to London even though US is passed.
        new CallSettings(context).prefs.edit().putString("KEY_COUNTRY_CODE", "GB").commit();
        assertEquals("London", PhoneUtils.getGeoDescription(context, "2079460000", "US"));
        assertEquals("Jersey City, NJ", PhoneUtils.getGeoDescription(context, "+12012225356", "GB"));
        // A toll-free number has no place and yields Unknown.
        assertEquals("Unknown", PhoneUtils.getGeoDescription(context, "+18002345678", "GB"));
    }

    @Test
    public void numberDescriptionUsesTheNanpaAreaKeyAndOnlyGeographicTypes() {
        // A US number resolves by its area code even when GB is passed as the region.
        assertEquals("Jersey City, NJ", PhoneUtils.getNumberDescription(context, "+12012225356", "GB"));
        assertEquals("Beijing", PhoneUtils.getNumberDescription(context, "+8613800138000", "US"));
        assertEquals("London", PhoneUtils.getNumberDescription(context, "+442079460000", "US"));
        // Toll free is not a geographic type, so the description is empty; Unknown is kept for
        // input that does not parse.
        assertEquals("", PhoneUtils.getNumberDescription(context, "+18002345678", "US"));
        assertEquals("Unknown", PhoneUtils.getNumberDescription(context, "abc", "US"));
    }

    @Test
    public void geocodeAddressReadsTheFirstResultAndNeedsItsBounds() throws Exception {
        // The test server answers geocoding requests while it runs, and finally stops it even when
        // an assert fails.
        TestGeoServer server = new TestGeoServer();
        try {
            PhoneUtils.GeoResult r = PhoneUtils.geocodeAddress("Jersey City, NJ");
            // The recorded query starts with the address and language=en, and the assert message
            // shows the query when it does not.
            assertTrue(server.queries.get(0), server.queries.get(0).startsWith("address=Jersey City, NJ&language=en"));
            // The fields come from the first result: its position, its formatted address, and the
            // NE and SW corners of its bounds.
            assertEquals("40.72 -74.07 Jersey City, NE 40.77 -74.03, SW 40.66 -74.12", r.lat + " " + r.lng + " " + r.address
                    + ", NE " + r.northEastLat + " " + r.northEastLng + ", SW " + r.southWestLat + " " + r.southWestLng);
            // A result whose box sits under viewport instead of bounds gives null, and so does an
            // empty results list.
            server.body = TestGeoServer.JERSEY_CITY.replace("\"bounds\"", "\"viewport\"");
            assertNull(PhoneUtils.geocodeAddress("Jersey City, NJ"));
            server.body = "{\"results\":[]}";
            assertNull(PhoneUtils.geocodeAddress("Jersey City, NJ"));
            // An address containing & and # still reaches the server whole as the address
            // parameter.
            PhoneUtils.geocodeAddress("AT&T Plaza #2");
            assertTrue(server.queries.get(3), server.queries.get(3).startsWith("address=AT&T Plaza #2&language=en"));
        } finally {
            server.stop();
        }
        // Once the server is stopped the request fails, and the call returns null instead of
        // throwing.
        assertNull("no server", PhoneUtils.geocodeAddress("Jersey City, NJ"));
    }

    @Test
    public void callSettingsDefaults() {
        CallSettings settings = new CallSettings(context);
        // Defaults: caller ID, blocker, notifications and first run are on, the position is 0, and
        // the region is US with ISD code 1.
        assertEquals("true true true true 0 US 1", settings.isCallerIdEnabled() + " " + settings.isCallBlockerEnabled()
                + " " + settings.isNotificationEnabled() + " " + settings.isFirstRun() + " " + settings.getCallerIdPosition()
                + " " + settings.getCountryCode() + " " + settings.getIsdCode());
        // The default country is the default region.
        assertEquals(PhoneUtils.getDefaultRegion(context), settings.getCountryCode());
        settings.prefs.edit().putString("KEY_COUNTRY_CODE", "GB").commit();
        // The ISD code follows the stored country: GB gives 44.
        assertEquals("GB 44", settings.getCountryCode() + " " + settings.getIsdCode());
    }
}
