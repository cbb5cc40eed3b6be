/*
 * Clicks each of the five main-screen entries in turn, checks that the started intent names the
 * matching activity, and builds that activity from the intent to check it is not already
 * finishing.
 */
package id.loc.caller.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mobile.number.info.mj.ajater.R;

import id.loc.caller.area.code.AreaCodeActivity;
import id.loc.caller.block.BlockActivity;
import id.loc.caller.contact.ContactActivity;
import id.loc.caller.locator.CallerLocatorActivity;
import id.loc.caller.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachEntryOpensItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] entries = {R.id.tvCallerLocator, R.id.tvContact, R.id.tvBlock, R.id.tvAreaCode, R.id.tvSetting};
        Class<?>[] screens = {CallerLocatorActivity.class, ContactActivity.class, BlockActivity.class,
                AreaCodeActivity.class, SettingActivity.class};
        // entries and screens are paired by index, so both arrays must keep the same order and
        // length.
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // asSubclass is needed because buildActivity takes a Class of an Activity subtype; the
            // started intent is passed so any extras reach the screen.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            assertFalse(screen.isFinishing());
        }
    }
}
