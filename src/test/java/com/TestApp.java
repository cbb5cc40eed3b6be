package com;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import id.loc.caller.main.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each Robolectric test has a new application, but statics outlive it: the block database helper
 * and the block tabs stay bound to the last test's application, so do the registered call
 * listener, the call-blocking window and the notification manager. reset() starts them afresh, as
 * a new process would.
 */
public final class TestApp {

    /**
     * Every field goes back to null except canProcess, which is set to true. Call this before
     * anything reads these statics, or the test gets objects bound to the previous application.
     */
    public static void reset() {
        ReflectionHelpers.setStaticField(BlockNumberDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(BlockNumberFragment.class, "instance", null);
        ReflectionHelpers.setStaticField(BlockLogFragment.class, "instance", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "callListener", null);
        ReflectionHelpers.setStaticField(IncomingCallListener.class, "canProcess", true);
        ReflectionHelpers.setStaticField(IncomingCallListener.class, "incomingView", null);
        ReflectionHelpers.setStaticField(PhoneUtils.class, "notificationManager", null);
    }

    /** Grants or withdraws the overlay permission (app op 24, SYSTEM_ALERT_WINDOW). */
    public static void allowOverlay(boolean allowed) {
        Context app = RuntimeEnvironment.getApplication();
        // The mode is keyed by this process's uid and package, so the app's check must pass the
        // same pair. Withdrawing sets MODE_DEFAULT, not MODE_IGNORED or MODE_ERRORED, so the
        // result depends on how the caller treats the default mode.
        Shadows.shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(24, Process.myUid(),
                app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
    }

    /** The texts of the given views under view, joined by spaces; views not there are skipped. */
    public static String texts(View view, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // A missing view adds neither text nor separator. A found view that is not a TextView
            // throws ClassCastException.
            if (view.findViewById(id) != null) {
                texts.append(texts.length() > 0 ? " " : "").append(((TextView) view.findViewById(id)).getText());
            }
        }
        return texts.toString();
    }

    /**
     * Robolectric leaves the hidden AppOpsManager.checkOp(int, int, String), which
     * PhoneUtils.canDrawOverlays asks, always allowing; this answers it from the modes a test sets
     * with setMode, as Android's app-ops service does.
     */
    @Implements(AppOpsManager.class)
    public static class OverlayPermission extends ShadowAppOpsManager {
        @Implementation
        protected int checkOp(int op, int uid, String packageName) {
            // This answers with the mode from setMode and never throws, even for an errored mode.
            return checkOpNoThrow(op, uid, packageName);
        }
    }
}
