/*
 * Drives the app's handling of incoming calls by changing the call state of the shadow
 * TelephonyManager after MainActivity has started. A ringing number from the blocked list is
 * logged in BlockLog, shown in a toast, notified and ended through a shadow TelecomManager that
 * counts endCall. Any other number gets a caller-ID overlay window, which goes away once the call
 * turns idle or off-hook. Each test starts with one contact Ann, the phone permissions granted and
 * one blocked number. The last test walks through the settings that turn these paths off and a
 * three-second window between lookups.
 */
package com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Context;
import android.database.DatabaseUtils;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.*;

import com.mobile.number.info.mj.ajater.R;

import id.loc.caller.block.BlockActivity;
import id.loc.caller.contact.TestContacts;
import id.loc.caller.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestApp.OverlayPermission.class, IncomingCallListenerTest.CountingTelecom.class})
public class IncomingCallListenerTest {

    /** Counts the calls ended through TelecomManager. */
    @Implements(TelecomManager.class)
    public static class CountingTelecom extends ShadowTelecomManager {
        /**
         * Static because Robolectric creates the shadow instance; setUp sets it back to 0 before
         * each test.
         */
        static int ended;

        @Implementation
        public boolean endCall() {
            // Counts the request instead of ending a call, and reports success.
            ended++;
            return true;
        }
    }

    // SPAM is stored as blocked in setUp; ANN belongs to the test contact Ann.
    private static final String SPAM = "+442079460000", ANN = "+16502530000";
    private final Application app = RuntimeEnvironment.getApplication();
    private CallSettings settings = new CallSettings(app);

    @Before
    public void setUp() {
        TestApp.reset();
        CountingTelecom.ended = 0;
        TestContacts.clear();
        TestContacts.phone(1, "Ann", ANN);
        TestContacts.register();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        BlockNumberDatabase.getInstance(app).insert("Spammer", SPAM, "2024-01-01 00:00:00");
        // The tests expect call handling to be active once MainActivity has been set up.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void blockedNumberRingingIsLoggedToastedNotifiedAndEnded() {
        ring(SPAM);
        assertEquals(1, logCount());
        assertEquals("Blocked a call from Spammer", ShadowToast.getTextOfLatestToast());
        assertEquals(1, CountingTelecom.ended);
        // The block notification is looked up by its id, and its tap intent carries 1 in
        // BlockActivity.toTabItemExtra.
        Notification notification = shadowOf(notifications()).getNotification(4454);
        assertEquals("Blocked a call from Spammer", shadowOf(notification).getContentText());
        assertEquals(1, shadowOf(notification.contentIntent).getSavedIntent().getIntExtra(BlockActivity.toTabItemExtra, 0));
        // A blocked call shows no caller-ID overlay.
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void otherRingingShowsCallerIdAtChosenPositionUntilIdle() {
        // Position 2 is expected to place the overlay at the bottom of the screen.
        settings.prefs.edit().putInt("KEY_CALLER_ID_POSITION", 2).commit();
        ring(ANN);
        assertEquals(1, overlays().size());
        View view = overlays().get(0);
        assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) view.getLayoutParams()).gravity);
        // The expected string is the texts of name, number, location, area and carrier, separated
        // by single spaces.
        assertEquals("Ann " + ANN + " Mountain View, CA Mountain View, CA Fixed line or mobile",
                TestApp.texts(view, R.id.tvName, R.id.tvNumber, R.id.tvLocation, R.id.tvArea, R.id.tvCarrier));
        // The call was neither ended nor logged, so the sum must be 0.
        assertEquals(0, CountingTelecom.ended + logCount());
        // Going idle removes the overlay.
        state(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void blockingRespectsItsSettingsAndThreeSecondWindow() throws Exception {
        // Within three seconds of a check no other lookup runs.
        ring(SPAM);
        state(TelephonyManager.CALL_STATE_IDLE);
        // A second ring within three seconds is not looked up again, so the log stays at one
        // entry.
        ring(SPAM);
        assertEquals(1, logCount());
        state(TelephonyManager.CALL_STATE_IDLE);
        // Clears earlier notifications, so the later count of 0 reflects only the ring with
        // notifications off.
        notifications().cancelAll();
        // Waits past the three-second window so the next ring is checked again.
        Thread.sleep(3500);
        // Notifications off: logged and ended, not notified.
        settings.prefs.edit().putBoolean("KEY_NOTIFICATION", false).commit();
        ring(SPAM);
        assertEquals(2, logCount());
        assertEquals(2, CountingTelecom.ended);
        assertEquals(0, shadowOf(notifications()).size());
        state(TelephonyManager.CALL_STATE_IDLE);
        // Blocker off: the listed number rings on with its caller ID shown, until off-hook.
        settings.prefs.edit().putBoolean("KEY_CALL_BLOCKER", false).commit();
        ring(SPAM);
        assertEquals(2, logCount());
        // With the blocker off the number is not logged again and is shown like any caller.
        assertEquals(SPAM, TestApp.texts(overlays().get(0), R.id.tvNumber));
        // Off-hook, like idle, removes the overlay.
        state(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(overlays().isEmpty());
        // Without the overlay permission, or with caller ID off, no overlay is shown.
        TestApp.allowOverlay(false);
        ring(ANN);
        assertTrue(overlays().isEmpty());
        // Overlays are allowed again, so the next case tests only the caller-ID switch.
        TestApp.allowOverlay(true);
        settings.prefs.edit().putBoolean("KEY_CALLER_ID", false).commit();
        ring(ANN);
        assertTrue(overlays().isEmpty());
    }

    private void ring(String number) {
        // The two-argument setCallState passes the number along with the ringing state.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, number);
    }

    private void state(int state) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The overlay windows among all windows of the window manager. */
    private List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        // Only windows of type TYPE_APPLICATION_OVERLAY are collected; the window manager's other
        // windows are skipped.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    private long logCount() {
        // Counts the rows of the BlockLog table, one for each logged blocked call.
        return DatabaseUtils.queryNumEntries(BlockNumberDatabase.getInstance(app).getReadableDatabase(), "BlockLog");
    }
}
