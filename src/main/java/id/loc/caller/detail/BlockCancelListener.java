/*
 * Dismiss listener given to the block dialog; it only keeps the detail activity.
 */
package id.loc.caller.detail;

import com.MaterialDialog;

final class BlockCancelListener implements MaterialDialog.DismissListener {

    private final DetailActivity activity;

    BlockCancelListener(DetailActivity activity) {
        this.activity = activity;
    }
}
