/*
 * Checks that a location fix from the passive provider changes the app's default region and the
 * ISD code derived from it. A Robolectric shadow replaces the platform Geocoder, so reverse
 * lookups return an address list that the test fills. The static detector instance is cleared
 * before and after the test, so this test's detector starts fresh and does not carry over to
 * others.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Country detection: a passive location fix reaches CountryDetector.LocationReceiver, CachedCountry
 * reverse-geocodes it, and the country becomes the default region.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CountryDetectorTest.TestGeocoder.class)
public class CountryDetectorTest {

    /** The platform geocoder's backend: answers every reverse lookup with ADDRESSES. */
    @Implements(Geocoder.class)
    public static class TestGeocoder {
        /**
         * Shared between the test and the shadow; the test adds an address before the fix and
         * clears the list afterwards.
         */
        static final List<Address> ADDRESSES = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so code that checks isPresent goes on to the reverse
            // lookup.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns a copy, so later changes to ADDRESSES do not alter a list already handed
            // out; maxResults is ignored.
            return new ArrayList<>(ADDRESSES);
        }
    }

    @Test
    public void passiveFixBecomesTheDefaultRegion() {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted so the detector may receive fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A new process: the detector of an earlier test's application is dropped.
        ReflectionHelpers.setStaticField(CountryDetector.class, "instance", null);
        // Before any fix the region is US in this test environment.
        assertEquals("US", PhoneUtils.getDefaultRegion(app));

        Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.40);
        Address berlin = new Address(Locale.GERMANY);
        // The code is given in lower case, and the test expects the region to come back as DE.
        berlin.setCountryCode("de");
        TestGeocoder.ADDRESSES.add(berlin);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Runs the fix callbacks queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DE", PhoneUtils.getDefaultRegion(app));
        // The ISD code follows the new region: DE gives 49.
        assertEquals("49", new CallSettings(app).getIsdCode());
        TestGeocoder.ADDRESSES.clear();
        ReflectionHelpers.setStaticField(CountryDetector.class, "instance", null);
    }
}
