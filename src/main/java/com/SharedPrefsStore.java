/*
 * Reads and writes string values in one private preferences file; a missing key returns the given
 * default, and commit writes synchronously with its result ignored.
 */
package com;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPrefsStore {

	public static void putPref(Context ctx, String name,
			String value) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences("sdk_preference_",
				Context.MODE_PRIVATE).edit();
		editor.putString(name, value);
		editor.commit();
	}

	public static String getPref(Context ctx, String name,
			String defaultValue) {
		SharedPreferences prefs = ctx
				.getSharedPreferences("sdk_preference_",
						Context.MODE_PRIVATE);
		if (prefs.contains(name)) {
			return prefs.getString(name, defaultValue);
		}
		
		return defaultValue;
	}
}
