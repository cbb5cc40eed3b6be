/*
 * Runs an HTTP server on a free loopback port that answers every /geocode request with the current
 * body and records each query string, and the constructor points PhoneUtils.geocodeUrl at it. The
 * test thread writes body and reads queries while the server's handler thread does the reverse, so
 * both fields are safe to share across threads. The static helpers drive the main looper: waitFor
 * polls a condition between idles, and pickRegion clicks an item in the latest alert dialog.
 */
package com;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A geocoding service on this machine (PhoneUtils.geocodeUrl): answers with body, keeps the
 * queries. After stop() the address stays here, so no later test reaches the internet.
 */
public class TestGeoServer {

    /**
     * Default reply: one result with one address component, a location and a bounding box.
     */
    public static final String JERSEY_CITY = "{\"results\":[{\"address_components\":[{\"long_name\":\"Jersey City\"}],"
            + "\"geometry\":{\"location\":{\"lat\":40.72,\"lng\":-74.07},"
            + "\"bounds\":{\"northeast\":{\"lat\":40.77,\"lng\":-74.03},\"southwest\":{\"lat\":40.66,\"lng\":-74.12}}}}]}";

    /**
     * Each entry is the raw query of one request, in arrival order, so a test can check what the
     * app asked for.
     */
    public final List<String> queries = new CopyOnWriteArrayList<>();
    /**
     * Volatile so a body set by the test between requests is seen by the handler thread.
     */
    public volatile String body = JERSEY_CITY;
    private final HttpServer server;

    public TestGeoServer() throws IOException {
        // Port 0 lets the OS pick a free port, so servers in repeated tests don't clash.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/geocode", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, which differs from the character count for
            // non-ASCII bodies.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Set after start so the chosen port is known.
        PhoneUtils.geocodeUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/geocode";
    }

    public void stop() {
        // Stops at once; geocodeUrl is left pointing here, so later requests fail on the closed
        // port.
        server.stop(0);
    }

    /** Runs the main looper until done holds (at most 10 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds with a 50 ms sleep each gives about 10 s. Idling first runs posted callbacks
        // before the check, and the sleep gives background threads time to post results.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** Taps the region iso in the shown region picker (LoadingDialog). */
    public static void pickRegion(String iso) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            // The first item whose label contains the code in parentheses is clicked.
            if (items[i].toString().contains("(" + iso + ")")) {
                shadowOf(dialog).clickOnItem(i);
                // Runs the click's posted work before the caller checks the outcome.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no region " + iso);
    }
}
