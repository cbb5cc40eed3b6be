package com;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * The user's settings, kept in the default SharedPreferences under the keys SettingActivity
 * writes, plus the first-run flag and the chosen region.
 */
public final class CallSettings {

    public SharedPreferences prefs;
    private final Context context;

    public CallSettings(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The chosen region's ISO code, e.g. "US"; until one is chosen, the detected default region.
     */
    public String getCountryCode() {
        // Written by LoadingDialog in mode 2.
        String region = prefs.getString("KEY_COUNTRY_CODE", null);
        if (region == null) {
            region = PhoneUtils.getDefaultRegion(context);
        }
        return region;
    }

    /**
     * The calling code of the region as digits, e.g. "1" for "US".
     */
    public String getIsdCode() {
        // A region libphonenumber does not know gives calling code 0, so "0".
        return String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(getCountryCode()));
    }

    /**
     * Index into setting_position_content: 0 top, 1 middle, 2 bottom.
     */
    public int getCallerIdPosition() {
        return prefs.getInt("KEY_CALLER_ID_POSITION", 0);
    }

    public boolean isCallerIdEnabled() {
        // Caller ID, blocking and notifications are on until the user turns them off.
        return prefs.getBoolean("KEY_CALLER_ID", true);
    }

    public boolean isCallBlockerEnabled() {
        return prefs.getBoolean("KEY_CALL_BLOCKER", true);
    }

    public boolean isNotificationEnabled() {
        return prefs.getBoolean("KEY_NOTIFICATION", true);
    }

    public boolean isFirstRun() {
        return prefs.getBoolean("KEY_FIRST_RUN", true);
    }

    /**
     * The device's own line number, as the SIM gives it; null or empty when unknown.
     */
    public String getPhoneNumber() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Needs a phone-number read permission at runtime; without it the platform throws
        // SecurityException.
        return manager.getLine1Number();
    }
}
