/*
 * Runs NeuMediaPlayer against an in-process HttpServer on a free loopback port. Under /hls/ the
 * server returns class-path resources with status 200, or 404 with no body when a resource is
 * missing. setUp registers listeners that each append one string per callback to a synchronized
 * list, so the tests can assert both the order and the content of events. waitFor idles the main
 * looper while it polls. The tests cover a VOD master playlist, a live media playlist and a
 * missing playlist.
 */
package com.garlavo.media.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * NeuMediaPlayer with the stand-in engine, on playlists served from src/test/resources/hls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NeuMediaPlayerTest {

    private HttpServer server;
    private String base;
    private NeuMediaPlayer player;
    /**
     * Player threads and the test thread both use this list. filter holds the list's lock while it
     * iterates, which a synchronized list requires.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hls/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The request path starts with "/", so Class.getResourceAsStream resolves it from
                // the class-path root, for example /hls/master.m3u8.
                InputStream in = getClass().getResourceAsStream(exchange.getRequestURI().getPath());
                byte[] body = in != null ? readAll(in) : new byte[0];
                // A length of -1 tells HttpExchange there is no body, so writing the empty array
                // on a 404 sends nothing.
                exchange.sendResponseHeaders(in != null ? 200 : 404, in != null ? body.length : -1);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // The port is read from the bound address because port 0 was requested.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/hls/";

        player = new NeuMediaPlayer();
        player.setOnSeekRangeChangedListener(new NeuMediaPlayer.OnSeekRangeChangedListener() {
            @Override
            public void onSeekRangeChanged(NeuMediaPlayer p, DataType.SeekRange range) {
                events.add("range " + range.beginTime + "-" + range.endTime);
            }
        });
        player.setOnVideoSizeChangedListener(new NeuMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(NeuMediaPlayer p, int width, int height) {
                events.add("size " + width + "x" + height);
            }
        });
        player.setOnPreparedListener(new NeuMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(NeuMediaPlayer p) {
                events.add("prepared");
            }
        });
        player.setOnBitrateChangedListener(new NeuMediaPlayer.OnBitrateChangedListener() {
            @Override
            public void onBitrateChanged(NeuMediaPlayer p, int bitrateId) {
                events.add("bitrate " + bitrateId);
            }
        });
        player.setOnSeekCompleteListener(new NeuMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(NeuMediaPlayer p, long actualPosition) {
                events.add("seek " + actualPosition);
            }
        });
        player.setOnCompletionListener(new NeuMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(NeuMediaPlayer p) {
                events.add("completion");
            }
        });
        player.setOnErrorListener(new NeuMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(NeuMediaPlayer p, int category, int code, String message) {
                events.add("error " + code);
                // Returning true marks the error as handled. Warnings and download errors are
                // accepted without being logged.
                return true;
            }

            @Override
            public boolean onWarning(NeuMediaPlayer p, String message) {
                return true;
            }

            @Override
            public boolean onDownloadError(NeuMediaPlayer p, DataType.DownloadError error) {
                return true;
            }
        });
    }

    @After
    public void tearDown() {
        // The player is released before the server stops.
        player.release();
        server.stop(0);
    }

    @Test
    public void vodPreparesPlaysSeeksSwitchesAndCompletesOnce() throws Exception {
        player.setDataSource(base + "master.m3u8");
        player.prepareAsync();
        waitFor(has("prepared"));
        // Preparing produces exactly three events, in order: the seek range, the video size, then
        // prepared.
        assertEquals(3, events.size());
        assertEquals("range 0-8500", events.get(0));
        assertEquals("size 640x360", events.get(1));
        assertEquals("prepared", events.get(2));
        assertEquals(8500, player.getDuration());
        assertFalse(player.isLive());
        assertTrue(player.isMbr());
        List<DataType.IdBitrate> bitrates = player.getBitrates();
        // Bitrate index 1 has the resolution 1280x720, which is the size reported after
        // switchBitrate(1) below.
        assertEquals(800000, bitrates.get(0).bitrate);
        assertEquals("1280x720", bitrates.get(1).resolution);
        assertEquals(2, player.getAudioStreams().size());
        assertEquals("de", player.getAudioStreams().get(1).language);
        assertEquals(1, player.getSubtitleStreams().size());

        player.start();
        // The sleep lets playback move. Then a later reading must exceed the first, which shows
        // that the position advances.
        Thread.sleep(300);
        final long first = player.getCurrentPosition();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.getCurrentPosition() > first;
            }
        });
        assertTrue(first > 0);

        player.switchBitrate(1);
        waitFor(has("size 1280x720"));
        assertTrue(events.contains("bitrate 1"));
        assertEquals(1, player.getBitrateId());

        // The seek listener reports an actual position of 8000 for the requested 8200, and
        // playback then runs on to the end.
        player.seekTo(8200);
        waitFor(has("seek 8000"));
        assertTrue(player.getCurrentPosition() >= 8000);
        waitFor(has("completion"));
        // The extra wait and looper idle give a duplicate completion time to arrive before the
        // test counts exactly one.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, filter("completion").size());
        assertTrue(filter("error").isEmpty());
    }

    @Test
    public void liveMediaPlaylistPlaysInItsWindow() throws Exception {
        player.setDataSource(base + "live.m3u8");
        player.prepareAsync();
        waitFor(has("prepared"));
        assertTrue(player.isLive());
        assertFalse(player.isMbr());
        // The live playlist reports a duration of 8000 ms and an initial seek range of 0 to 8000.
        assertEquals(8000, player.getDuration());
        assertEquals("range 0-8000", events.get(0));

        player.start();
        Thread.sleep(200);
        final long first = player.getCurrentPosition();
        // The first position must fall between 2000 and 3999 ms.
        assertTrue("starts three target durations before the live edge", first >= 2000 && first < 4000);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.getCurrentPosition() > first;
            }
        });
        // The end of the seek range grows past 8000 while playing, and live playback never reports
        // completion.
        assertTrue(player.getSeekRange().endTime > 8000);
        assertTrue(filter("completion").isEmpty());
    }

    @Test
    public void unreadablePlaylistEndsInError() throws Exception {
        player.setDataSource(base + "missing.m3u8");
        player.prepareAsync();
        // The server's 404 for the missing playlist ends in error 20001 before any prepared event.
        waitFor(has("error 20001"));
        assertTrue(filter("prepared").isEmpty());
        // no audio player was ever made: pausing and starting must not fail
        player.pause();
        player.start();
    }

    /**
     * Copies the matching events while holding the list's lock, so concurrent adds cannot break
     * the iteration.
     */
    private List<String> filter(String prefix) {
        List<String> out = new ArrayList<String>();
        synchronized (events) {
            for (String e : events) {
                if (e.startsWith(prefix)) {
                    out.add(e);
                }
            }
        }
        return out;
    }

    /**
     * Builds a waitFor condition that holds once the exact event string has been logged.
     */
    private Callable<Boolean> has(final String event) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(event);
            }
        };
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The loop stops when read returns 0 or -1. The stream is closed after the copy.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
