/*
 * Runs the launch path. leaveSplash builds SplashActivity and polls, idling the main looper, until
 * it has both started a screen and finished. With fresh preferences the first run reaches
 * PreActivity, which requests permissions that the test grants and delivers by hand before
 * MainActivity follows. With KEY_FIRST_RUN set to false, the splash goes straight to MainActivity.
 * Recreating the splash during its wait must still start the next screen only once. NATIVE
 * graphics mode makes show() draw real pixels into its bitmap.
 */
package id.loc.caller.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.CallSettings;
import com.mobile.number.info.mj.ajater.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user would: splash, the first-run screen, then the main screen. Each screen is
 * drawn to target/screens/NAME.png and its texts are printed, so this also serves as the start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void firstRunGoesThroughPermissionScreenToMain() throws Exception {
        // Nothing is stored beforehand, so this counts as a first run and the splash must lead to
        // PreActivity.
        Intent next = leaveSplash();
        assertEquals(PreActivity.class.getName(), next.getComponent().getClassName());

        PreActivity pre = Robolectric.buildActivity(PreActivity.class, next).setup().get();
        show("2-first-run", pre);
        pre.findViewById(R.id.tvStart).performClick();
        // The permissions asked for are read back from the shadow rather than listed here, so all
        // of them get granted whatever the screen requests.
        String[] asked = shadowOf(pre).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.READ_CONTACTS));
        int[] granted = new int[asked.length];
        // The grant results array has the same length as the request, with every entry set to
        // PERMISSION_GRANTED.
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The permissions are also granted on the application shadow, so any later permission
        // check agrees with the result delivered below.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // No system dialog runs under Robolectric, so the result is delivered by hand with the
        // same request code that was recorded.
        pre.onRequestPermissionsResult(shadowOf(pre).getLastRequestedPermission().requestCode, asked, granted);

        Intent main = shadowOf(pre).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(pre.isFinishing());
        // Passing the first-run screen clears the first-run flag, so a later start skips it.
        assertTrue(!new CallSettings(pre).isFirstRun());
        show("3-main", Robolectric.buildActivity(MainActivity.class, main).setup().get());
    }

    @Test
    public void laterRunGoesStraightToMain() throws Exception {
        new CallSettings(RuntimeEnvironment.getApplication()).prefs.edit().putBoolean("KEY_FIRST_RUN", false).commit();
        Intent next = leaveSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashRecreatedDuringItsWaitStartsTheNextScreenOnce() throws Exception {
        // The splash is recreated while its wait is still running; splash.get() returns the new
        // instance, and the loop below polls that one.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.recreate();
        // The loop polls at most 100 times at 100 ms, about ten seconds, and stops early once the
        // splash finishes.
        for (int i = 0; i < 100 && !splash.get().isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(PreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The application shadow records the starts from both instances, so the null here proves
        // the destroyed instance did not start a second screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private Intent leaveSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("1-splash", splash);
        Intent next = null;
        // The splash's own thread starts the next screen after three seconds, then finishes it.
        for (int i = 0; i < 100 && (next == null || !splash.isFinishing()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            if (next == null) {
                // Only the first started intent is kept; the loop goes on until the splash has
                // also finished, since the start comes before the finish.
                next = shadowOf(splash).getNextStartedActivity();
            }
        }
        // This fails if the ten seconds ran out before the splash finished.
        assertTrue(splash.isFinishing());
        return next;
    }

    /** Draws the screen to a PNG under target/screens and prints its shown texts. */
    static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 480 by 800, the same size as the
        // bitmap, so each run draws an image of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory; mkdirs returns false when the directory
        // already exists, which is fine here.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen " + name + " (" + activity.getClass().getSimpleName() + "):" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not VISIBLE, along with its whole subtree, is left out of the printed
        // texts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        // Children are visited depth-first in child order, so the texts print in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
