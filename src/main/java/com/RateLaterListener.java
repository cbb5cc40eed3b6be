package com;

/**
 * "Later" of the rating prompt: the dialog closes and nothing more happens; the prompt was
 * already recorded as shown.
 */
public final class RateLaterListener implements MaterialDialog.ButtonClickListener {

    /**
     * The dialog's buttons close it once this returns.
     */
    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
    }
}
