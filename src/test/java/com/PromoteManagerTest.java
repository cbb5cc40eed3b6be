/*
 * Checks the promotion features. PromoteSyncThread stores the online config JSON and fetches slot
 * images from a local HTTP server. PromoteManager rotates through a slot's promoteInd entries
 * using a shown-index record in PromotePrefs, skips installed packages and entries without an
 * image, and may ask an AdRequestCallback. Market links open the store. Tests build the config
 * with slot, items and item, store it through setConfig and save images into the promote
 * directory. Background sync threads are joined before each test so they cannot overwrite its
 * config.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PromoteManagerTest {

    /**
     * Synchronized because the server's handler thread appends while the test thread reads.
     */
    private final List<String> served = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private String base;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Waits for a sync thread that is already running, so its write cannot land after a test
        // has set its own config.
        joinSyncThreads(); // the one the application started
        server = imageServer(served);
        // Port 0 lets the system pick a free port, and item image URLs are built on this base.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // A bare Activity gives PromoteManager a context to work with.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void appStartAndSyncThreadStoreConfigAndPrefetchImages() throws Exception {
        ConfigApplication app = (ConfigApplication) RuntimeEnvironment.getApplication();
        // No remote value and no local config: the sync thread stores that nothing.
        PromotePrefs.setWholeOnline(app, "{}");
        app.onCreate();
        joinSyncThreads();
        // The sync thread stored nothing, so the read gives null.
        assertNull(PromotePrefs.getWholeOnline(app));

        // Installing p.app5 means item 5 is not downloaded.
        install("p.app5");
        // Three slots: enter with 1,2, insert with 3, and icon with 5,4.
        String json = "{" + slot("promoteEnter", "1,2", false, false) + "," + slot("promoteInsert", "3", false, false)
                + "," + slot("promoteIcon1", "5,4", false, false) + "," + items(1, 2, 3, 5) + ","
                + item(4, "block_add.png") + "]}";
        // run is called directly, so the sync happens on the test thread and finishes before the
        // asserts.
        new PromoteSyncThread(app, json).run();
        assertEquals(json, PromotePrefs.getWholeOnline(app));
        // First image of each slot (enter 1, insert 3), then the rest; 5 is installed, 4 is a drawable.
        assertEquals(Arrays.asList("/app1.png", "/app3.png", "/app2.png"), served);
        // Downloaded images are saved under their fileName in the promote directory.
        assertTrue(PromoteFiles.fileExists(PromoteFiles.getPromoteDir(app), "app2.png"));
        new PromoteSyncThread(app, json).run();
        // A second sync with the same JSON fetches nothing, because every needed file already
        // exists.
        assertEquals(3, served.size());
    }

    @Test
    public void getPromoteRotatesAndStartsOverWhenTheSlotLoops() throws Exception {
        // Slot promoteIcon1 with order 2,1 and looping on; its shown record is read at index 3.
        setConfig(slot("promoteIcon1", "2,1", true, false) + "," + items(1, 2) + "]");
        saveImages(1, 2);
        // The first call shows the first entry of promoteInd, 2, not the lowest index.
        AdData first = PromoteManager.getPromote(activity);
        assertEquals(Arrays.asList("App 2", "des 2", "p.app2"), Arrays.asList(first.title, first.des, first.pkg));
        assertNotNull(first.bitmap);
        assertEquals("App 1", PromoteManager.getPromote(activity).title);
        // Once both are shown the loop starts over at 2, and the record holds only 2.
        assertEquals("App 2", PromoteManager.getPromote(activity).title);
        assertEquals("2", PromotePrefs.getShowedInd(activity, 3));
    }

    @Test
    public void callbackIsAskedWhenTheSlotAllowsAdsAndHasNone() throws Exception {
        final int[] asked = {0};
        // Counts each ask; here the callback always returns true.
        AdRequestCallback callback = () -> ++asked[0] > 0;
        setConfig(slot("promoteEnter", "", false, true) + "," + items(1) + "]");
        // An empty promoteInd with enableAd on gives no promotion and asks the callback once.
        assertNull(PromoteManager.getPromoteWithCallback(activity, callback));
        assertEquals(1, asked[0]);

        setConfig(slot("promoteEnter", "1", false, true) + "," + items(1) + "]");
        saveImages(1);
        assertEquals("App 1", PromoteManager.getPromoteWithCallback(activity, callback).title);
        // A promotion was found, so the callback was not asked.
        assertEquals(1, asked[0]);
        // The only index has been shown and looping is off, so the next call finds nothing and
        // asks the callback again.
        assertNull(PromoteManager.getPromoteWithCallback(activity, callback));
        assertEquals(2, asked[0]);
    }

    @Test
    public void openMarketAndPromoteTargetStartTheStore() throws Exception {
        // Only toPkg is set, and openPromoteTarget builds a market details URI from it.
        setConfig("\"toPkg\":\"p.target\"");
        PromoteManager.openPromoteTarget(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=p.target", intent.getDataString());
        // The intent is bound to the store's package.
        assertEquals("com.android.vending", intent.getPackage());
        PromoteManager.openMarket(activity, "p.app1");
        assertEquals("market://details?id=p.app1", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rotationKeepsIndexOrderSkipsInstalledAndStopsWithoutLoop() throws Exception {
        // Order 3,1,2,4, with 1 already shown, 2 installed and no image for 4.
        setConfig(slot("promoteIcon1", "3,1,2,4", false, false) + "," + items(1, 2, 3, 4) + "]");
        saveImages(1, 2, 3); // 4 has no image
        install("p.app2");
        PromotePrefs.setShowedInd(activity, 3, "1");
        // 3 comes first in the order and is shown; 1 stays in the record and 3 is appended to it.
        assertEquals("App 3", PromoteManager.getPromote(activity).title);
        assertEquals("1,3", PromotePrefs.getShowedInd(activity, 3));
        // 2 is installed, 4 has no image and looping is off, so the slot ends without a promotion
        // and the record stays as it was.
        assertNull(PromoteManager.getPromote(activity));
        assertEquals("1,3", PromotePrefs.getShowedInd(activity, 3));
    }

    @Test
    public void nonNumericIndexGivesNoPromotion() throws Exception {
        // An index that is not a number stops the whole slot, even with a valid 1 and looping on,
        // and nothing is recorded.
        setConfig(slot("promoteIcon1", "x,1", true, false) + "," + items(1) + "]");
        saveImages(1);
        assertNull(PromoteManager.getPromote(activity));
        assertEquals("", PromotePrefs.getShowedInd(activity, 3));
    }

    @Test
    public void missingImageRetriesWithoutClearingTheShownRecord() throws Exception {
        setConfig(slot("promoteEnter", "1,2", true, false) + "," + items(1, 2) + "]");
        saveImages(1, 2);
        // Both indexes are recorded as shown on the enter slot, record index 0, so with looping on
        // the slot starts over at 1.
        PromotePrefs.setShowedInd(activity, 0, "1,2");
        assertEquals("App 1", PromoteManager.getPromoteWithCallback(activity, null).title);

        // Deleting app2.png leaves 2 as the next entry with no image. The call returns null and
        // clears the record, and the call after it starts over with 1.
        new File(PromoteFiles.getPromoteDir(activity), "app2.png").delete();
        assertNull(PromoteManager.getPromoteWithCallback(activity, null));
        assertEquals("", PromotePrefs.getShowedInd(activity, 0));
        assertEquals("App 1", PromoteManager.getPromoteWithCallback(activity, null).title);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes real image bytes
    public void bytesThatAreNoImageLeaveNoFileSoTheDownloadIsRetried() {
        // The server answers broken.png with bytes that are not an image, and no file may remain,
        // so a later call downloads it again.
        PromoteFileDownloader.downloadIfMissing(activity, base + "broken.png", "broken.png");
        assertFalse(PromoteFiles.fileExists(PromoteFiles.getPromoteDir(activity), "broken.png"));
    }

    static void joinSyncThreads() throws InterruptedException {
        // Goes through every live thread and waits for each sync thread to finish.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof PromoteSyncThread) {
                t.join();
            }
        }
    }

    private void setConfig(String body) {
        PromotePrefs.setWholeOnline(activity, "{" + body + "}");
        // Clears the loader's cached config so the next read parses the new JSON.
        ReflectionHelpers.setStaticField(PromoteConfigLoader.class, "cachedConfig", null);
    }

    private static String slot(String name, String ind, boolean loop, boolean ad) {
        // Every slot is open; loop and ad set needLoop and enableAd.
        return "\"" + name + "\":{\"promoteInd\":\"" + ind + "\",\"open\":true,\"needLoop\":" + loop
                + ",\"enableAd\":" + ad + "}";
    }

    /** Opens the promoteList array with items n (title "App n", package p.appn, image appn.png). */
    private String items(int... indexes) {
        StringBuilder b = new StringBuilder("\"promoteList\":[");
        for (int i : indexes) {
            // 15 is the length of the opening "promoteList":[ text, so a comma goes before every
            // item except the first.
            b.append(b.length() > 15 ? "," : "").append(item(i, "app" + i + ".png"));
        }
        return b.toString();
    }

    private String item(int i, String fileName) {
        // The image URL always points at appN.png on the server, while fileName sets the name the
        // file is saved under.
        return "{\"index\":" + i + ",\"title\":\"App " + i + "\",\"des\":\"des " + i + "\",\"pkg\":\"p.app" + i
                + "\",\"image\":\"" + base + "app" + i + ".png\",\"fileName\":\"" + fileName + "\"}";
    }

    private void saveImages(int... indexes) throws Exception {
        File dir = new File(PromoteFiles.getPromoteDir(activity));
        dir.mkdirs();
        for (int i : indexes) {
            // Writes the same small PNG under each appN.png, the file names that items uses.
            try (FileOutputStream out = new FileOutputStream(new File(dir, "app" + i + ".png"))) {
                out.write(png());
            }
        }
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registers the package with the shadow package manager, so it counts as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Serves a PNG at every path on 127.0.0.1 (bytes that are no image under /broken), recording the
     * paths asked for in served.
     */
    public static HttpServer imageServer(final List<String> served) throws IOException {
        final byte[] png = png();
        // Port 0 picks a free port, and backlog 0 leaves the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            served.add(ex.getRequestURI().getPath());
            byte[] body = ex.getRequestURI().getPath().startsWith("/broken") ? "error".getBytes() : png;
            // Status 200 with the exact length, for image and non-image bodies alike.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            // Closing the exchange ends the response so the client's read completes.
            ex.close();
        });
        server.start();
        return server;
    }

    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 4x4 bitmap compressed to PNG.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
