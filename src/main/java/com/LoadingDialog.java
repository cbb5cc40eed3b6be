/*
 * Builds an alert list of all supported regions, sorted by their names in the device language.
 * Each row's position maps straight back to its ISO code. A tap hands the ISO code and calling
 * code to the opening screen according to the mode. The dismiss listener runs whenever the list
 * closes, including after a tap.
 */
package com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import id.loc.caller.area.code.AreaCodeActivity;
import id.loc.caller.locator.CallerLocatorActivity;
import id.loc.caller.setting.SettingActivity;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The region picker: every region libphonenumber knows, by name, with its calling code. The mode
 * says which screen opened it and what a choice does there: 2 SettingActivity (stores the region),
 * 3 CallerLocatorActivity (the prefix of typed numbers), 4 AreaCodeActivity (the listed region).
 * Closing it hides the screen's dark background.
 */
public final class LoadingDialog {

    /**
     * Must be an instance of the screen that the mode names; otherwise the casts in select and
     * hideDarkBackground throw.
     */
    private final Activity activity;
    private final int mode;

    public LoadingDialog(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    public void show() {
        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        final Locale locale = Locale.getDefault();
        final List<String> regions = new ArrayList<>(phoneUtil.getSupportedRegions());
        final Collator collator = Collator.getInstance(locale);
        // Collator compares names by the rules of the user's language, so accented names sort
        // where a reader expects them rather than by raw code points.
        Collections.sort(regions, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return collator.compare(new Locale("", a).getDisplayCountry(locale),
                        new Locale("", b).getDisplayCountry(locale));
            }
        });
        // Built from the same sorted list, so items[i] and regions.get(i) describe the same
        // region. For "US" in English the row reads "United States (US) +1".
        String[] items = new String[regions.size()];
        for (int i = 0; i < items.length; i++) {
            String iso = regions.get(i);
            items[i] = new Locale("", iso).getDisplayCountry(locale) + " (" + iso + ") +"
                    + phoneUtil.getCountryCodeForRegion(iso);
        }

        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's position, so it indexes regions directly.
                        String iso = regions.get(which);
                        select(iso, String.valueOf(phoneUtil.getCountryCodeForRegion(iso)));
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hideDarkBackground();
                    }
                })
                .show();
    }

    private void select(String iso, String code) {
        // Modes other than 2, 3 and 4 do nothing on a tap.
        if (mode == 2) {
            SettingActivity settingActivity = (SettingActivity) activity;
            // commit writes before returning, and only then does refreshDisplay read the settings
            // back.
            settingActivity.settings.prefs.edit().putString("KEY_COUNTRY_CODE", iso).commit();
            settingActivity.refreshDisplay();
        } else if (mode == 3) {
            CallerLocatorActivity locatorActivity = (CallerLocatorActivity) activity;
            // For "US" this gives isdCode "+1", and the label shows "US +1".
            locatorActivity.isdCode = "+" + code;
            locatorActivity.isdCodeView.setText(iso + " +" + code);
        } else if (mode == 4) {
            ((AreaCodeActivity) activity).updateCountry("+" + code, iso);
        }
    }

    /**
     * Called on every close, whether by tap, back or touch outside, so the dim background never
     * stays behind.
     */
    private void hideDarkBackground() {
        if (mode == 2) {
            ((SettingActivity) activity).setDarkBackgroundVisible(false);
        } else if (mode == 3) {
            ((CallerLocatorActivity) activity).setDarkBgVisible(false);
        } else if (mode == 4) {
            ((AreaCodeActivity) activity).setDarkBackgroundVisible(false);
        }
    }
}
