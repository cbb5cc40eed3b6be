package com;

import android.content.Context;

/**
 * Flags in the "studio_lib_preference_" preferences, such as "has_rated" for the rating prompt.
 */
public final class PrefsHelper {

    private PrefsHelper() {
    }

    /** Stores true under key. */
    public static void put(Context context, String key) {
        // Only true is ever stored; a key never put reads as absent.
        context.getSharedPreferences("studio_lib_preference_", Context.MODE_PRIVATE)
                .edit().putBoolean(key, true).apply();
    }
}
