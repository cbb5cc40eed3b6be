/*
 * Handles the block dialog's positive button by blocking the activity's number, using the typed
 * text as the pattern.
 */
package id.loc.caller.detail;

import com.DialogAction;
import com.MaterialDialog;
import com.PhoneUtils;

/**
 * 添加拦截号码
 */
final class BlockClickListener implements MaterialDialog.ButtonClickListener {

    private final DetailActivity activity;

    BlockClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        String pattern = dialog.inputView.getText().toString();
        // The dialog allows empty input, so a blank field falls back to the number itself, e.g.
        // blank input for 12345 blocks with pattern 12345.
        if (pattern.length() == 0) {
            pattern = activity.phoneNumber;
        }
        PhoneUtils.blockNumber(activity, activity.phoneNumber, pattern);
    }
}
