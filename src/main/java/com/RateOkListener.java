package com;

import android.app.Activity;

/**
 * "Rate" of the rating prompt: opens this app's store page.
 */
public final class RateOkListener implements MaterialDialog.ButtonClickListener {

    private final Activity activity;

    public RateOkListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        // The dialog closes by itself once this returns.
        PromoteManager.openMarket(activity, activity.getPackageName());
    }
}
