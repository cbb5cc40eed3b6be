/*
 * Each test stores US as the chosen country, builds AreaCodeActivity and waits until the header
 * reads "US +1" and the list holds 201 New Jersey. The tests read the adapter's items and count
 * directly, type into the search box, and change region by tapping the code header and picking
 * from the dialog through TestGeoServer.pickRegion.
 */
package id.loc.caller.area.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.CallSettings;
import com.TestGeoServer;
import com.mobile.number.info.mj.ajater.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The area code list: NANPA codes for calling code 1, another region's table after the picker,
 * the search narrowing it, and the fall-back to US for a region without a table.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaCodeActivityTest {

    private AreaCodeActivity activity;

    @Before
    public void setUp() throws Exception {
        // commit, not apply, so the value is written before the activity reads it during setup.
        new CallSettings(RuntimeEnvironment.getApplication()).prefs.edit().putString("KEY_COUNTRY_CODE", "US").commit();
        activity = Robolectric.buildActivity(AreaCodeActivity.class).setup().get();
        waitForList("US +1", "201", "New Jersey");
    }

    @Test
    public void listsTheRegionsCodesAndTheSearchNarrowsThem() throws Exception {
        int all = activity.adapter.getItemCount();
        EditText search = activity.findViewById(R.id.etSearch);
        search.setText("Jersey City");
        // A count strictly between 0 and all shows the filter both keeps and drops rows.
        assertTrue(activity.adapter.getItemCount() > 0 && activity.adapter.getItemCount() < all);
        assertTrue(activity.adapter.items.stream().allMatch(c -> c.name.contains("Jersey City")));
        // Digits are matched against the code field, not the name.
        search.setText("2012");
        assertTrue(activity.adapter.getItemCount() > 0 && activity.adapter.getItemCount() < all);
        assertTrue(activity.adapter.items.stream().allMatch(c -> c.code.contains("2012")));
        // Clearing the search restores the full count.
        search.setText("");
        assertEquals(all, activity.adapter.getItemCount());

        activity.findViewById(R.id.layoutIsdCode).performClick();
        TestGeoServer.pickRegion("GB");
        waitForList("GB +44", "20", "London");
    }

    @Test
    public void aRegionWithoutATableFallsBackToUs() throws Exception {
        activity.findViewById(R.id.layoutIsdCode).performClick();
        TestGeoServer.pickRegion("FR");
        // FR has no table of its own, so the US list and header must come back.
        waitForList("US +1", "201", "New Jersey");
    }

    /** Waits until the list of the region shown as isd is loaded and holds code and name. */
    private void waitForList(String isd, String code, String name) throws Exception {
        TextView isdView = activity.findViewById(R.id.tvIsdCode);
        View loading = activity.findViewById(R.id.ivLoading);
        // All three must hold together, since the header can change before the new list has
        // loaded.
        TestGeoServer.waitFor(() -> isd.equals(isdView.getText().toString())
                && loading.getVisibility() != View.VISIBLE
                && activity.adapter.items.stream().anyMatch(c -> c.code.equals(code) && c.name.equals(name)));
    }
}
