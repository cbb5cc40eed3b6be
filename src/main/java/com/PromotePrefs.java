/*
 * Stores the saved online config and, for each promotion slot, the comma-separated record of shown
 * indexes, all through SharedPrefsStore.
 */
package com;

import android.content.Context;

public final class PromotePrefs {
	static final int[] adSlotIds = new int[] { 0, 1, 2, 5 };

	static final int[] allSlotIds = new int[] { 0, 1, 2, 3, 4, 5 };

	public static String getWholeOnline(Context ctx) {
		// Returns null when no online config has been saved, which makes the config loader fall
		// back to the bundled asset.
		return SharedPrefsStore
				.getPref(ctx, "WHOLE_ONLINE", null);
	}

	public static void setWholeOnline(Context ctx, String cfg) {
		SharedPrefsStore
				.putPref(ctx, "WHOLE_ONLINE", cfg);
	}

	public static String getShowedInd(Context ctx, int slot_id) {
		String key = "";
		// Slot ids 0 to 5 each get their own key; any other id shares slot 0's record.
		switch (slot_id) {
		case 0: {
			key = "ENTER_SHOWED_IND";
		}
			break;
		case 1: {
			key = "INSERT_SHOWED_IND";
		}
			break;
		case 2: {
			key = "BANNER_SHOWED_IND";
		}
			break;
		case 3: {
			key = "ICON1_SHOWED_IND";
		}
			break;
		case 4: {
			key = "EXIT_SHOWED_IND";
		}
			break;
		case 5: {
			key = "CUSTOM_SHOWED_IND";
		}
			break;
		default: {
			key = "ENTER_SHOWED_IND";
		}
		}

		return SharedPrefsStore
				.getPref(ctx, key, "");
	}

	public static void setShowedInd(Context ctx, int slot_id, String ind) {
		String key = "";
		// This mapping must match getShowedInd exactly, or records written here would not be read
		// back.
		switch (slot_id) {
		case 0: {
			key = "ENTER_SHOWED_IND";
		}
			break;
		case 1: {
			key = "INSERT_SHOWED_IND";
		}
			break;
		case 2: {
			key = "BANNER_SHOWED_IND";
		}
			break;
		case 3: {
			key = "ICON1_SHOWED_IND";
		}
			break;
		case 4: {
			key = "EXIT_SHOWED_IND";
		}
			break;
		case 5: {
			key = "CUSTOM_SHOWED_IND";
		}
			break;
		default: {
			key = "ENTER_SHOWED_IND";
		}
		}

		SharedPrefsStore
				.putPref(ctx, key, ind);
	}
}
