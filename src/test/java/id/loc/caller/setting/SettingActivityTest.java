/*
 * Drives SettingActivity with the overlay permission controlled through TestApp.allowOverlay and
 * its shadow. The test turns on caller ID across the deny, agree and granted cases, then picks the
 * caller ID position from a list dialog. It then toggles the call blocker and the notifications,
 * checking the values stored in CallSettings, the toggle's drawable and the number of posted
 * notifications.
 */
package id.loc.caller.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.CallSettings;
import com.PhoneUtils;
import com.TestApp;
import com.mobile.number.info.mj.ajater.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.OverlayPermission.class)
public class SettingActivityTest {

    @Test
    public void togglesAreStoredAndCallerIdAsksForOverlayPermissionFirst() throws Exception {
        TestApp.reset();
        Application app = RuntimeEnvironment.getApplication();
        CallSettings settings = new CallSettings(app);
        // Caller ID is stored as off first, so each tap below tries to turn it on.
        settings.prefs.edit().putBoolean("KEY_CALLER_ID", false).commit();
        // The overlay is denied before the activity is built, so the first tap takes the
        // permission-dialog path.
        TestApp.allowOverlay(false);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // Caller ID without the overlay permission: a denial only explains, an agreement opens
        // the permission screen; neither turns it on.
        ImageView callerId = activity.findViewById(R.id.ivCallerId);
        callerId.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.perm_draw_content), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets the deny click's posted work run, so its toast is the latest one.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.perm_draw_after_deny_toast), ShadowToast.getTextOfLatestToast());
        callerId.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent permission = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permission.getAction());
        // The overlay settings screen opens for this app's own package through a package: URI.
        assertEquals("package:" + app.getPackageName(), permission.getDataString());
        assertFalse(settings.isCallerIdEnabled());
        // Once granted, a tap turns it on.
        TestApp.allowOverlay(true);
        callerId.performClick();
        assertTrue(settings.isCallerIdEnabled());
        // getCreatedFromResId shows which drawable the toggle now uses, setting_on for the enabled
        // state.
        assertEquals(R.drawable.setting_on, shadowOf(callerId.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.layoutCallerIdPosition).performClick();
        // Item 2 is the third entry of the list, stored as position 2 and labelled "Bottom".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(2, settings.getCallerIdPosition());
        assertEquals("Bottom", ((TextView) activity.findViewById(R.id.tvCallerIdPositionInfo)).getText().toString());

        activity.findViewById(R.id.ivCallBlocker).performClick();
        // After TestApp.reset(), one tap leaves the call blocker disabled.
        assertFalse(settings.isCallBlockerEnabled());

        // A block notification is posted first so that turning notifications off can be seen to
        // cancel it, taking the count from 1 to 0.
        PhoneUtils.showBlockNotification(app, "title", "content", "ticker");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        activity.findViewById(R.id.ivNotification).performClick();
        assertFalse(settings.isNotificationEnabled());
        assertEquals(0, shadowOf(notifications).size());
    }
}
