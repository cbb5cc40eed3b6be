/*
 * Reverse-geocodes a location fix and stores its country's ISO code for later region lookups.
 * Nothing is stored if the geocoder finds no address, finds no country code, or fails, so the
 * previous value stays.
 */
package com;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Turns a location fix into a country and keeps its ISO code under "preference_current_country"
 * in the default SharedPreferences, where PhoneUtils.getDefaultRegion reads it.
 */
public final class CachedCountry {

    public static void cacheCountryCode(Context context, Location location) {
        Geocoder geocoder = new Geocoder(context, Locale.US);
        try {
            // This is a blocking lookup that may use the network. The US locale only affects
            // address text; the country code is an ISO code either way.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            String countryIso = addresses.get(0).getCountryCode();
            if (countryIso == null || countryIso.length() == 0) {
                return;
            }
            // Upper-casing with Locale.US turns "us" into "US" whatever the device locale is.
            // apply() writes in the background.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("preference_current_country", countryIso.toUpperCase(Locale.US))
                    .apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
