package id.loc.caller.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.PromotePrefs;
import com.mobile.number.info.mj.ajater.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainPromoteTest {

    @Before
    public void setUp() throws Exception {
        // Let the sync thread the application started finish before the test stores its config.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().equals("com.PromoteSyncThread")) {
                t.join();
            }
        }
        ReflectionHelpers.setStaticField(Class.forName("com.PromoteConfigLoader"), "cachedConfig", null);
    }

    @Test
    public void mainScreenShowsThePromotionAndATapOpensItsStorePage() throws Exception {
        PromotePrefs.setWholeOnline(RuntimeEnvironment.getApplication(), "{\"promoteIcon1\":{\"promoteInd\":\"7\","
                + "\"open\":true},\"promoteList\":[{\"index\":7,\"title\":\"Flash Light\",\"pkg\":\"p.flash\","
                + "\"fileName\":\"flash.png\"}]}");
        File dir = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "promote_files");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "flash.png"))) {
            out.write(new byte[] {1});
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View card = main.findViewById(R.id.promoteView);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Flash Light", ((TextView) main.findViewById(R.id.tvPromote)).getText().toString());
        assertNotNull(((ImageView) main.findViewById(R.id.ivPromote)).getDrawable());
        card.performClick();
        assertEquals("market://details?id=p.flash", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void mainScreenHidesTheCardWithoutPromotion() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.promoteView).getVisibility());
    }
}
