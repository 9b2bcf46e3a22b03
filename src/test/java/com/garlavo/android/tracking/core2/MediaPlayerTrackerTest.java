/*
 * Plays a session against a local HLS stream and QoS endpoint and checks the media beacons. There
 * must be one START with VOD status and a 120 s length, heartbeats that stop while paused and
 * resume afterwards, and a single 100 percent milestone and a COMPLETE after seeking near the end.
 * Playback runs on its own threads, so waitFor mixes short real sleeps with advancing the main
 * looper clock.
 */
package com.garlavo.android.tracking.core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.garlavo.android.tracking.core.GarlaVoTracker;
import com.garlavo.android.tracking.params.media.MediaParams;
import com.garlavo.android.tracking.qos.QosTracker;
import com.garlavo.media.R;
import com.garlavo.media.control.VideoView;
import com.garlavo.stubs.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A playback session bound through MediaPlayerTracker: the VideoView's player drives the tracking
 * events, which QoS posts to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaPlayerTrackerTest {

    private BackendServer backend;

    @Test
    public void sessionReportsStartHeartbeatsPauseMilestoneAndCompletion() throws Exception {
        backend = BackendServer.start(0);
        backend.set("hls.segmentSeconds", "1"); // so a seek lands where it is asked to
        VideoView video = null;
        try {
            String base = "http://127.0.0.1:" + backend.getPort();
            Application app = RuntimeEnvironment.getApplication();
            GarlaVoTracker.initialize(app, null);
            GarlaVoTracker tracker = GarlaVoTracker.getInstance();
            // QoS posts to the backend's /qos path, whose collected beacons media() reads.
            tracker.registerModule(new QosTracker.Builder(app).serverUrl(base + "/qos")
                    .updateInterval(30000).siteId("site").productId("product").build());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            activity.setContentView(R.layout.m_video);
            video = (VideoView) activity.findViewById(R.id.m_video);
            final VideoView player = video;

            // The analytics session is attached before openMedia, so it follows this media from
            // its start.
            video.setMediaAnalytics(tracker.createPlayerSession(new MediaParams("VIDEO")));
            video.openMedia(base + "/hls/bristol-recap/master.m3u8");
            // A step of 0 runs pending main-looper work without moving its clock while the player
            // starts.
            waitFor(() -> media("START").size() == 1 && player.isPlaying(), 0);
            assertEquals("VOD", media("START").get(0).get("_mediaStatus"));
            assertEquals("120", media("START").get(0).get("_streamLength"));

            // the first minute beats every 10 s of playing, and not while paused
            waitFor(() -> media("HEARTBEAT").size() >= 2, 500);
            video.pauseMedia();
            // The real sleeps before and after let a beat already under way arrive, so the counts
            // compared are settled.
            Thread.sleep(300);
            final int beats = media("HEARTBEAT").size();
            // Thirty looper seconds cover three heartbeat intervals; none may arrive while paused.
            idle(Duration.ofSeconds(30));
            Thread.sleep(300);
            assertEquals(beats, media("HEARTBEAT").size());
            video.resumeMedia();
            waitFor(() -> media("HEARTBEAT").size() > beats, 500);

            // a seek past 99% reaches the last milestone; the end completes the session
            video.seekTo(119000);
            waitFor(() -> media("COMPLETE").size() == 1, 100);
            List<Map<String, Object>> milestones = media("PCT");
            // Exactly one milestone beacon arrives, the 100 mark, so no earlier percentage was
            // posted on the way.
            assertEquals(1, milestones.size());
            assertEquals("100", milestones.get(0).get("_pctValue"));
        } finally {
            // The player is released before the server it streams from is stopped.
            if (video != null) {
                video.releaseMedia();
            }
            backend.stop();
        }
    }

    /** The QoS media beacons posted so far with this action. */
    private List<Map<String, Object>> media(String action) {
        // Builds a fresh list from everything collected so far, so counts can grow between calls.
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> beacon : backend.getBeacons()) {
            if (action.equals(beacon.get("_mediaAction"))) {
                out.add(beacon);
            }
        }
        return out;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper, moving its clock stepMs at a time, until the condition holds (5 s). */
    private static void waitFor(Callable<Boolean> condition, long stepMs) throws Exception {
        // The deadline uses wall-clock time, because the loop itself moves the looper clock.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle(Duration.ofMillis(stepMs));
        }
    }
}
