/*
 * Starts a loopback HTTP server that answers only the bootstrap call, points the app's stored base
 * and fallback URLs at it, and launches the player activity under Robolectric. The bootstrap
 * handler keeps the raw query it received. Every other path gets a 404, so no stream is ever
 * served. The test pumps the main looper until a channel has been chosen, then checks what the
 * activity took from the response and what it saved. It ends by sending remote keys to open and
 * close the channel browser and to zap to another channel.
 */
package com.torrevel.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import app.catalog.AdultFilter;

@RunWith(RobolectricTestRunner.class)
public class MainTvPlayerActivityTest {
    private HttpServer server;
    // The session token the bootstrap request carried.
    private final AtomicReference<String> tokenSeen = new AtomicReference<>();

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the OS choose a free port; the handler and the test read it back from
        // getAddress, so the URLs they build always match the live server.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v1/tv/bootstrap", exchange -> {
            // getQuery returns the whole raw query, so the later assertion compares the full
            // "session_token=token-1" text and not only the token value.
            tokenSeen.set(exchange.getRequestURI().getQuery());
            // The adult folder comes first, so the first allowed channel is the news folder's first.
            String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/";
            // Folder 1 is flagged adult and holds channel 10; folder 2 holds channels 20 and 21.
            // With the adult folder locked, the first playable channel is therefore 20, and Up
            // from 20 leads to 21.
            String json = "{\"status\":\"OK\",\"heartbeat_interval_sec\":30,\"folders\":["
                    + "{\"folder_id\":1,\"title\":\"18+\",\"adult\":true,\"channels\":[{\"channel_id\":10,\"name\":\"Night\",\"stream_url\":\"" + stream + "10.m3u8\"}]},"
                    + "{\"folder_id\":2,\"title\":\"News\",\"channels\":[{\"channel_id\":20,\"name\":\"News 1\",\"stream_url\":\"" + stream + "20.m3u8\"},"
                    + "{\"channel_id\":21,\"name\":\"News 2\",\"stream_url\":\"" + stream + "21.m3u8\"}]}]}";
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // Passing the exact byte count announces a fixed-length body, so all of those bytes
            // must be written before the stream is closed.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // Anything else (streams, heartbeat) is not found.
        server.createContext("/", exchange -> {
            // A length of -1 means the response has no body; close ends the exchange because no
            // response stream is ever opened.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        // These are static fields, so they are cleared here to keep one test's bootstrap or
        // unlocked state from leaking into the next.
        AdultFilter.bootstrap = null;
        AdultFilter.adultUnlocked = false;
    }

    @After
    public void stopBackend() {
        server.stop(0);
    }

    @Test
    public void bootstrapPlaysTheFirstAllowedChannelAndRemoteKeysWork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the activity built next already reads these values. The
        // fallback points at the same server, so a switch to the fallback still reaches this
        // handler.
        context.getSharedPreferences("torrevel_player", Context.MODE_PRIVATE).edit()
                .putString("session_token", "token-1")
                .putString("base_url", "http://127.0.0.1:" + server.getAddress().getPort())
                .putString("fallback_base_url", "http://127.0.0.1:" + server.getAddress().getPort())
                .commit();

        ActivityController<MainTvPlayerActivity> controller = Robolectric.buildActivity(MainTvPlayerActivity.class).setup();
        MainTvPlayerActivity activity = controller.get();
        // The bootstrap request runs on an IO thread and resumes on the main looper.
        for (int i = 0; i < 200 && activity.currentChannel == null; i++) {
            // Up to 200 rounds of 50 ms gives about ten seconds. idle runs the tasks posted to the
            // main looper, which is where the bootstrap result lands and currentChannel gets set.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("session_token=token-1", tokenSeen.get());
        assertNotNull(AdultFilter.bootstrap);
        // Both folders are kept in the stored bootstrap, the adult one included; locking only
        // moves which channel plays first, here channel 20 rather than 10.
        assertEquals(2, AdultFilter.bootstrap.getFolders().size());
        assertEquals(30, activity.heartbeatIntervalSec);
        assertNotNull(activity.currentChannel);
        assertEquals(20, activity.currentChannel.getChannelId());
        assertTrue(activity.currentStreamUrl.endsWith("/live/20.m3u8"));
        // The chosen channel id is saved to the same preferences file, so it is available on the
        // next launch.
        assertEquals(20, context.getSharedPreferences("torrevel_player", Context.MODE_PRIVATE).getInt("last_channel_id", -1));
        // The channel went to the player manager.
        assertNotNull(activity.playerManager);
        assertEquals(20, activity.playerManager.channel.getChannelId());

        // OK opens the channel browser, Back closes it, Up switches to the folder's next channel.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // idle lets the pending fragment transaction commit, so the browser fragment can be found
        // by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.overlayMode);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("tv_browse"));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.overlayMode);
        // No idle follows this key, so the switch to channel 21 is already visible when onKeyDown
        // returns.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(21, activity.playerManager.channel.getChannelId());
        // Driving the controller through pause, stop and destroy releases the activity's player
        // before the server is stopped.
        controller.pause().stop().destroy();
    }
}
