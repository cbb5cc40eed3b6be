/*
 * Stores the US region, checks the "US +1" label in SettingActivity, then picks ID through the
 * region picker and checks that the preference and the label follow. A CallerLocatorActivity built
 * afterwards reads the stored region for both its prefix label and its isdCode field.
 */
package id.loc.caller.setting;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.CallSettings;
import com.TestGeoServer;
import com.mobile.number.info.mj.ajater.R;

import id.loc.caller.locator.CallerLocatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The region setting: the picked region is stored, shown as "ISO +code" and used by the other
 * screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingRegionTest {

    @Test
    public void pickedRegionIsStoredShownAndUsedElsewhere() {
        new CallSettings(RuntimeEnvironment.getApplication()).prefs.edit().putString("KEY_COUNTRY_CODE", "US").commit();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView info = activity.findViewById(R.id.tvCountryInfo);
        assertEquals("US +1", info.getText().toString());

        activity.findViewById(R.id.layoutCountry).performClick();
        // The dark background is VISIBLE while the picker is open and becomes INVISIBLE once a
        // region is picked, rather than GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewDarkBg).getVisibility());
        TestGeoServer.pickRegion("ID");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.viewDarkBg).getVisibility());
        assertEquals("ID", new CallSettings(activity).prefs.getString("KEY_COUNTRY_CODE", null));
        assertEquals("ID +62", info.getText().toString());

        CallerLocatorActivity locator = Robolectric.buildActivity(CallerLocatorActivity.class).setup().get();
        assertEquals("ID +62", ((TextView) locator.findViewById(R.id.tvIsdCode)).getText().toString());
        // isdCode holds just the calling code with its "+", without the ISO letters that the label
        // shows.
        assertEquals("+62", locator.isdCode);
    }
}
