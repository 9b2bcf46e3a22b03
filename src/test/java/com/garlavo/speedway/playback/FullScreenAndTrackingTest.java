/*
 * Plays a program from a deep link on the detail screen. It then either hands the inline player's
 * media request to the full-screen player, or checks what the page view and playback reported:
 * beacons on the local backend and hits on the analytics tracker. The greeting config is dropped
 * before each test so the deep link needs no tap, and playOnDetail is the shared first step of
 * both tests.
 */
package com.garlavo.speedway.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;

import com.garlavo.speedway.R;
import com.garlavo.speedway.application.TestSWApplication;
import com.garlavo.speedway.host.AppHost;
import com.garlavo.speedway.ui.activity.impl.FullScreenVideoPlayerActivity;
import com.garlavo.speedway.ui.activity.impl.ProgramDetailActivity;
import com.garlavo.speedway.ui.widget.player.SWVideoController;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Map;

/** The full-screen player screen with a media request, and what a page view and playback report. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestSWApplication.class)
public class FullScreenAndTrackingTest {

    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        host.backend().set("config.drop", "nl.app.greeting");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private SWVideoController playOnDetail() {
        // This program is the one later checked as id 113, title "Rookie Interview" and stream
        // /hls/rookie-interview/master.m3u8.
        host.launch(Uri.parse("speedway://video/rookie-interview"));
        SWVideoController player = host.runUntilShown(ProgramDetailActivity.class, 30000).findViewById(R.id.video_controller);
        host.runUntil("playing", 20000, player::isPlaying);
        return player;
    }

    @Test
    public void fullScreenScreenPlaysItsMediaRequest() throws Exception {
        SWVideoController inline = playOnDetail();
        // nothing in the app starts this screen: it gets the detail player's media request as its
        // starter would, marshalled through a Parcel as Android does with an Intent
        Field request = SWVideoController.class.getDeclaredField("mSWMediaRequest");
        // The private field is read by name; a rename breaks the test with NoSuchFieldException.
        request.setAccessible(true);
        Activity detail = host.current();
        // The cast selects the Serializable putExtra overload, and the key must be the one the
        // full-screen screen reads.
        Intent intent = new Intent(detail, FullScreenVideoPlayerActivity.class)
                .putExtra("speedway.key.KEY_EXTRA_MEDIA_REQUEST", (Serializable) request.get(inline));
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinding to 0 makes createFromParcel read the intent from the start; without it reading
        // would begin after the written data.
        parcel.setDataPosition(0);
        detail.startActivity(Intent.CREATOR.createFromParcel(parcel));
        parcel.recycle();

        SWVideoController player = host.runUntilShown(FullScreenVideoPlayerActivity.class, 10000).findViewById(R.id.video_controller);
        host.runUntil("playing full screen", 20000, player::isPlaying);
        // 12 * 60 * 1000 is 720000 ms, the duration PlaybackTest also expects for this program.
        assertEquals(12 * 60 * 1000, player.getDuration());
        assertTrue(player.isFullScreen());

        host.current().findViewById(R.id.m_back).performClick();
        host.runUntilShown(ProgramDetailActivity.class, 5000);
    }

    @Test
    public void pageViewAndPlaybackReportToQosAndAnalytics() {
        playOnDetail();
        Tracker ga = GoogleAnalytics.getInstance(host.current()).newTracker("UA-18765-1");
        // Beacons and hits arrive at different times, so the test waits for all four kinds before
        // checking their fields.
        host.runUntil("the page's and the playback's QoS beacons and GA hits", 20000, () -> {
            String beacons = host.backend().getBeacons().toString(), hits = ga.sentHits.toString();
            return beacons.contains("_trackAction=START, _trackType=PAGE") && beacons.contains("_trackAction=START, _trackType=VIDEO")
                    && hits.contains("hitType=screenview") && hits.contains("hitType=event");
        });
        // Each entry ORs into a flag, so order and repeats don't matter; the substrings waited for
        // alone don't tie PAGE to id 113 or VIDEO START to the stream URL.
        boolean page = false, video = false;
        for (Map<String, Object> beacon : host.backend().getBeacons()) {
            page |= "PAGE".equals(beacon.get("_trackType")) && "113".equals(beacon.get("id"));
            video |= "VIDEO".equals(beacon.get("_trackType")) && "START".equals(beacon.get("_trackAction"))
                    && "http://127.0.0.1:18765/hls/rookie-interview/master.m3u8".equals(beacon.get("_streamURL"));
        }
        assertTrue(page && video);
        boolean screen = false, event = false;
        for (Map<String, String> hit : ga.sentHits) {
            // The screen view must be named "video" and the event must carry the program title as
            // its label.
            screen |= "screenview".equals(hit.get("hitType")) && "video".equals(hit.get("screenName"));
            event |= "VIDEO".equals(hit.get("category")) && "START".equals(hit.get("action"))
                    && "Rookie Interview".equals(hit.get("label"));
        }
        assertTrue(screen && event);
    }
}
