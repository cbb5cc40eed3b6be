/*
 * Tests the promotion card on the main screen. Its config is published through RemoteConfigManager
 * before the application's onCreate runs again. setUp joins every live PromoteSyncThread and
 * clears PromoteConfigLoader's static cachedConfig by reflection, so no download or cached config
 * from earlier carries over. The first test serves two images from a local HTTP server and then
 * opens two main screens to see the entries shown in turn; the second publishes nothing and
 * expects the card gone.
 */
package id.loc.caller.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ConfigApplication;
import com.PromoteManagerTest;
import com.RemoteConfigManager;
import com.mobile.number.info.mj.ajater.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainPromoteTest {

    @Before
    public void setUp() throws Exception {
        joinSyncThreads(); // the one the application started
        // Clearing the static cache matters because test order is not fixed, and a config cached
        // by the first test would otherwise show a card in the second.
        ReflectionHelpers.setStaticField(Class.forName("com.PromoteConfigLoader"), "cachedConfig", null);
    }

    @Test
    public void promotionPublishedBeforeTheStartShowsOnTheMainScreenInTurn() throws Exception {
        // The list is synchronized because the server's handler threads add to it while the test
        // thread reads it.
        List<String> served = Collections.synchronizedList(new ArrayList<String>());
        HttpServer server = PromoteManagerTest.imageServer(served);
        // The port is read from the server's bound address, so the image URLs point at whatever
        // port it got.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // promoteInd "7,8" refers to the index values in promoteList, which pair each title with
        // its package and image file.
        RemoteConfigManager.publish(ConfigApplication.getNamespace(), "{\"promoteIcon1\":{\"promoteInd\":\"7,8\","
                + "\"open\":true,\"needLoop\":false},\"promoteList\":[{\"index\":7,\"title\":\"Flash Light\","
                + "\"pkg\":\"p.flash\",\"image\":\"" + base + "flash.png\",\"fileName\":\"flash.png\"},"
                + "{\"index\":8,\"title\":\"Compass\",\"pkg\":\"p.compass\",\"image\":\"" + base
                + "compass.png\",\"fileName\":\"compass.png\"}]}");
        try {
            ConfigApplication app = (ConfigApplication) RuntimeEnvironment.getApplication();
            // onCreate is run again so the application reads the config that was just published
            // and starts its sync thread.
            app.onCreate();
            // Joining the sync threads makes the downloads finish before served is checked.
            joinSyncThreads();
        } finally {
            // Unpublishing and stopping the server in finally keeps both out of later tests even
            // if onCreate throws.
            RemoteConfigManager.publish(ConfigApplication.getNamespace(), null);
            server.stop(0);
        }
        // Each image is fetched once, in list order.
        assertEquals(Arrays.asList("/flash.png", "/compass.png"), served);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View card = main.findViewById(R.id.promoteView);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Flash Light", ((TextView) main.findViewById(R.id.tvPromote)).getText().toString());
        assertNotNull(((ImageView) main.findViewById(R.id.ivPromote)).getDrawable());
        card.performClick();
        // Clicking the card opens the store page of the shown entry's pkg, not of this app.
        assertEquals("market://details?id=p.flash", shadowOf(main).getNextStartedActivity().getDataString());

        // A second main screen shows the next entry, Compass after Flash Light.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Compass", ((TextView) main.findViewById(R.id.tvPromote)).getText().toString());
    }

    @Test
    public void mainScreenHidesTheCardWithoutPromotion() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.promoteView).getVisibility());
    }

    private static void joinSyncThreads() throws InterruptedException {
        // getAllStackTraces gives a snapshot of the live threads, so threads that have already
        // ended are skipped and each match is joined until it ends.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().equals("com.PromoteSyncThread")) {
                t.join();
            }
        }
    }
}
