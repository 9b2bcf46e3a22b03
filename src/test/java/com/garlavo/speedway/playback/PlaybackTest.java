/*
 * Opens programs by deep link on the detail screen and drives its player: pause, seek and bitrate
 * switch, sign-in and blackout gating, and a take-over from another device. The take-over calls
 * the backend over HTTP directly with the key the app's PcmManager builds, while the app keeps
 * playing. Every test drops the greeting before launch and stops the host afterwards.
 */
package com.garlavo.speedway.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Dialog;
import android.net.Uri;

import com.garlavo.app.core.application.manager.PcmManager;
import com.garlavo.media.core.DataType;
import com.garlavo.speedway.R;
import com.garlavo.speedway.application.TestSWApplication;
import com.garlavo.speedway.host.AppHost;
import com.garlavo.speedway.ui.activity.impl.AccountActivity;
import com.garlavo.speedway.ui.activity.impl.ProgramDetailActivity;
import com.garlavo.speedway.ui.widget.player.SWVideoController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Playback on the program detail screen, opened by a deep link through the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestSWApplication.class)
public class PlaybackTest {

    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        host.backend().set("config.drop", "nl.app.greeting");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * The player view is returned as soon as the screen shows; callers wait for playback or for
     * the program title themselves.
     */
    private SWVideoController open(String seoName) {
        host.launch(Uri.parse("speedway://video/" + seoName));
        return host.runUntilShown(ProgramDetailActivity.class, 30000).findViewById(R.id.video_controller);
    }

    private void tapPlay() {
        // iv_play is the detail screen's play button, separate from the player's m_play control.
        host.current().findViewById(R.id.iv_play).performClick();
    }

    @Test
    public void playsPausesSeeksAndSwitchesBitrate() {
        SWVideoController player = open("rookie-interview");
        host.runUntil("playing", 20000, player::isPlaying);
        assertEquals(12 * 60 * 1000, player.getDuration());

        // m_play toggles: the first click pauses, the second resumes after the seek.
        host.current().findViewById(R.id.m_play).performClick();
        host.runUntil("paused", 5000, () -> !player.isPlaying());
        player.seekTo(5 * 60 * 1000);
        host.current().findViewById(R.id.m_play).performClick();
        // The seek goes to 300000 ms; the position check is at least that, since playback moves on
        // once resumed.
        host.runUntil("playing after the seek", 5000, () -> player.isPlaying() && player.getCurrentPosition() >= 5 * 60 * 1000);

        List<DataType.IdBitrate> bitrates = player.getBitrates();
        assertEquals(3, bitrates.size());
        DataType.IdBitrate lowest = bitrates.get(0);
        // The first of the three entries is chosen; the wait compares the bitrate number, not the
        // object.
        player.switchBitrate(lowest);
        host.runUntil("the chosen bitrate", 5000, () -> player.getCurrentBitrate() != null
                && player.getCurrentBitrate().bitrate == lowest.bitrate);
    }

    @Test
    public void signedOutOnProgramNeedingAccountGoesToSignIn() {
        SWVideoController player = open("champion-interview");
        // The wait is for the title, not playback, since this program must not play while signed
        // out.
        host.runUntil("the program", 20000, () -> AppHost.texts(host.current().getWindow().getDecorView()).contains("Champion Interview"));
        tapPlay();
        host.runUntilShown(AccountActivity.class, 10000);
        assertFalse(player.isPlaying());
    }

    @Test
    public void blackedOutProgramShowsItsAlert() {
        // With the reported country set to CA, this program gets the blackout alert instead of
        // playing.
        host.backend().set("geo.country", "CA");
        SWVideoController player = open("kansas-truck-200");
        host.runUntil("the program", 20000, () -> AppHost.texts(host.current().getWindow().getDecorView()).contains("Kansas Truck 200"));
        tapPlay();
        host.runUntil("the blackout alert", 10000, () -> host.describe().contains("not available in your location"));
        assertFalse(player.isPlaying());
    }

    @Test
    public void anotherDeviceTakingOverShowsTheConcurrencyDialog() throws Exception {
        host.backend().set("pcm.ttl", "12");
        SWVideoController player = open("rookie-interview");
        host.runUntil("playing", 20000, player::isPlaying);

        takeOverElsewhere();
        host.runUntil("the concurrency dialog", 20000, () -> host.describe().contains("playing a video on another device"));
        assertFalse(player.isPlaying());

        // dismissed with back, the dialog comes again at the next take-over
        Dialog first = host.dialog();
        first.onBackPressed();
        tapPlay();
        host.runUntil("playing again", 20000, player::isPlaying);
        takeOverElsewhere();
        // Requiring a different instance proves a new dialog was shown, not the dismissed one
        // still referenced.
        host.runUntil("the concurrency dialog again", 20000, () -> host.dialog() != null && host.dialog() != first);
    }

    /** The same user starts a stream on another device. */
    private static void takeOverElsewhere() throws Exception {
        String key = PcmManager.getInstance().buildKey();
        // id 113 is the rookie-interview program playing in the test that calls this.
        String answer = call("GET", "/publishpoint?type=video&id=113&pcid=" + key, null);
        // (?s) lets .* span lines; with no pcmToken the pattern doesn't match, replaceAll returns
        // the answer unchanged, and the assertion catches it.
        String token = answer.replaceAll("(?s).*\"pcmToken\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        assertNotEquals(answer, token);
        call("POST", "/pcm/start", "token=" + token);
    }

    private static String call(String method, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.PORT + path).openConnection();
        connection.setRequestMethod(method);
        // Only a body sets doOutput, since HttpURLConnection turns a GET into a POST once output
        // is enabled.
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws on an error status, so a failed backend call fails the test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
