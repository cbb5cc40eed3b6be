package com;

import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.google.i18n.phonenumbers.metadata.DefaultMetadataDependenciesProvider;
import com.google.i18n.phonenumbers.prefixmapper.PhonePrefixMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The area code tables of the geocoder's data files, each read into a PhonePrefixMap. The files
 * are named by calling code and language ("44_en"); NANPA numbers (calling code 1) are split by
 * area code, keyed by 1000 plus the area code ("1201_en").
 */
public final class AreaCodeRepository {

    private static AreaCodeRepository instance;

    /**
     * The English table of each NANPA area code from 200 to 999 that has one, by area code.
     */
    public final Map<Integer, AreaCodeInfo> areaCodes = new HashMap<>();

    private final String dataDirectory;

    private AreaCodeRepository() {
        dataDirectory = DefaultMetadataDependenciesProvider.getInstance().getGeocodingDataDirectory();
        // Tries 800 files once, on the first getInstance call; area codes without an English file
        // are left out of the map.
        for (int areaCode = 200; areaCode <= 999; areaCode++) {
            // Key is 1000 plus the area code, e.g. area 201 looks for the file "1201_en".
            AreaCodeInfo info = load(1000 + areaCode, "en");
            if (info != null) {
                areaCodes.put(areaCode, info);
            }
        }
    }

    public static synchronized AreaCodeRepository getInstance() {
        if (instance == null) {
            instance = new AreaCodeRepository();
        }
        return instance;
    }

    /**
     * The table of the given calling code in the locale's language, or null when there is none.
     * The region's country code is not needed to pick the table.
     */
    public AreaCodeInfo find(int callingCode, Locale locale, long countryCode) {
        // For calling code 1 this asks for "1_" plus the language, not the per-area files held in
        // areaCodes.
        return load(callingCode, locale.getLanguage());
    }

    /**
     * The geocoder's description of the number in the locale's language.
     */
    public String getDescription(Phonenumber.PhoneNumber number, Locale locale) {
        return PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(number, locale);
    }

    private AreaCodeInfo load(int key, String language) {
        // Data directory, then key and language, e.g. "44_en"; no such file gives null.
        InputStream in = AreaCodeRepository.class.getResourceAsStream(dataDirectory + key + "_" + language);
        if (in == null) {
            return null;
        }
        // A file that fails to read counts as missing; the stream is closed either way.
        try {
            PhonePrefixMap map = new PhonePrefixMap();
            map.readExternal(new ObjectInputStream(in));
            return new AreaCodeInfo(map);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
