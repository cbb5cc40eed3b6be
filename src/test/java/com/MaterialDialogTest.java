/*
 * Checks MaterialDialog as shown through a platform AlertDialog. A button click reports its action
 * and the dialog to that button's listener, then the dismiss listener runs and the dialog closes.
 * An item tap reports its position and also closes the dialog. Listeners append to the shared told
 * list, and the asserts read its order.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.mobile.number.info.mj.ajater.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of the app's dialog: buttons, items and the input field.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialDialogTest {

    /**
     * Each test instance builds its own activity, so dialogs attach to a live window.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Holds events in the order the listeners fire: the action, the dialog, then "dismissed".
     */
    private final List<Object> told = new ArrayList<>();

    @Test
    public void buttonsCallTheirListenersWithTheirActionAndCloseTheDialog() {
        MaterialDialog shown = builder().dismissListener(new MaterialDialog.DismissListener() {
            @Override
            public void onDismiss(MaterialDialog dialog) {
                told.add("dismissed");
            }
        }).show();
        click(AlertDialog.BUTTON_POSITIVE);
        // Three entries show that both listeners ran, the button listener before the dismiss
        // listener.
        assertEquals(3, told.size());
        assertEquals(DialogAction.POSITIVE, told.get(0));
        // The same instance that show returned.
        assertTrue(told.get(1) == shown);
        assertEquals("dismissed", told.get(2));
        // The dialog closes without the test dismissing it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The second dialog has no dismiss listener, so only the button entries are recorded.
        told.clear();
        builder().show();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(DialogAction.NEGATIVE, told.get(0));
    }

    @Test
    public void itemsReportTheTappedPosition() {
        new MaterialDialog.Builder(activity).items(R.array.setting_position_content)
                .itemsCallback(new MaterialDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int position) {
                        told.add(position);
                    }
                }).show();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The shown items are the array's texts in order; the one at index 2 is compared.
        assertEquals(activity.getResources().getTextArray(R.array.setting_position_content)[2], shadowOf(dialog).getItems()[2]);
        shadowOf(dialog).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The callback gets position 2, and the dialog closes.
        assertEquals(2, told.get(0));
        assertFalse(dialog.isShowing());
    }

    /** A dialog whose buttons record the action and the dialog they were given. */
    private MaterialDialog.Builder builder() {
        // A single listener serves both buttons, so the recorded action tells them apart.
        MaterialDialog.ButtonClickListener record = new MaterialDialog.ButtonClickListener() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                told.add(which);
                told.add(dialog);
            }
        };
        return new MaterialDialog.Builder(activity).title(R.string.common_add_block_title)
                .positiveText(R.string.common_add).onPositive(record)
                .negativeText(R.string.common_cancel).onNegative(record);
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Lets click handlers posted to the main looper run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
