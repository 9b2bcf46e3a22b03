/*
 * Tests VideoView with its CommonVideoController from start to end. setUp starts a BackendServer
 * on a free port, inflates layout m_video in a Robolectric activity and takes the controller from
 * the view. hls builds master playlist URLs on that server. waitFor idles the main looper and
 * polls a condition until it holds or 5 s pass. One test goes through loading, playback, pause,
 * seeking and choosing a bitrate using the controller's views. The other opens an unknown program
 * and checks the error panel.
 */
package com.garlavo.media.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.impl.CommonBitrateSelector;
import com.garlavo.media.control.impl.CommonVideoController;
import com.garlavo.media.core.DataType;
import com.garlavo.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * A VideoView with the library's controller (layout m_video) playing HLS from the backend
 * stand-in through MediaPlayerManager and the stand-in engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoControllerTest {

    private BackendServer server;
    private VideoView video;
    private CommonVideoController controller;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server choose a free port, which hls later reads back with getPort.
        server = BackendServer.start(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.m_video);
        video = (VideoView) activity.findViewById(R.id.m_video);
        // The cast assumes that the controller inflated by m_video is a CommonVideoController.
        controller = (CommonVideoController) video.getVideoController();
    }

    @After
    public void tearDown() {
        // Media is released first, while the server is still running.
        video.releaseMedia();
        server.stop();
    }

    private String hls(String program) {
        return "http://127.0.0.1:" + server.getPort() + "/hls/" + program + "/master.m3u8";
    }

    @Test
    public void playsPausesSeeksAndSwitchesBitrate() throws Exception {
        TextView loading = (TextView) controller.findViewById(R.id.m_loading_text);
        assertEquals(View.GONE, loading.getVisibility());

        // openMedia switches to the loading state and shows the loading text synchronously, before
        // the looper is idled.
        controller.openMedia(hls("bristol-recap"));
        assertTrue(controller.isInLoadingState());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("Loading…", loading.getText().toString());

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.isInPlaybackState();
            }
        });
        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(controller.isPlaying());
        // The duration is shown as minutes and seconds. "2:00" is 120000 ms, so half the seek bar
        // should land near 60000 ms.
        assertEquals("2:00", ((TextView) controller.findViewById(R.id.m_duration)).getText().toString());
        ImageView play = (ImageView) controller.findViewById(R.id.m_play);
        // The play drawable has level 1 while playing and level 0 when paused, as the clicks that
        // follow show.
        assertEquals(1, play.getDrawable().getLevel());

        // pause and resume from the controller's button
        play.performClick();
        assertFalse(video.isPlaying());
        assertEquals(0, play.getDrawable().getLevel());
        play.performClick();
        assertTrue(video.isPlaying());

        // drag the seek bar to the middle
        SeekBar seekBar = (SeekBar) controller.findViewById(R.id.m_seek_bar);
        // The drag is simulated by calling the listener's start and stop around setProgress. The
        // seek is then awaited on the player's position.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(seekBar.getMax() / 2);
        drag.onStopTrackingTouch(seekBar);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return video.getCurrentPosition() >= 60000;
            }
        });
        // Requiring a position below 70000 ms shows the seek landed near the middle rather than
        // far past it.
        assertTrue(video.getCurrentPosition() < 70000);

        // the bitrate selector lists Auto and the playlist's three bitrates; pick 1200 kbps
        CommonBitrateSelector selector = (CommonBitrateSelector) controller.findViewById(R.id.m_bitrate);
        assertEquals(View.VISIBLE, selector.getVisibility());
        selector.performClick();
        // The popup lists Auto first, then the bitrates in ascending order: 400, 1200 and 3000
        // kbps.
        ListView list = (ListView) selector.getPopupContent();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Auto", itemText(list, 0));
        assertEquals("400 kbps", itemText(list, 1));
        assertEquals("3000 kbps", itemText(list, 3));
        // Position 2, with id 2, is the 1200 kbps row.
        list.performItemClick(null, 2, 2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DataType.IdBitrate current = video.getCurrentBitrate();
                // The bitrate is in bits per second. 1200000 is the 1200 that m_bitrate_text shows
                // afterwards.
                return current != null && current.bitrate == 1200000;
            }
        });
        assertEquals("1200", ((TextView) controller.findViewById(R.id.m_bitrate_text)).getText().toString());
    }

    @Test
    public void unreadableSourceShowsTheErrorText() throws Exception {
        controller.openMedia(hls("no-such-program"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.isInErrorState();
            }
        });
        assertEquals(View.VISIBLE, controller.findViewById(R.id.m_error_panel).getVisibility());
        assertEquals(View.GONE, controller.findViewById(R.id.m_loading_text).getVisibility());
        assertEquals("This video cannot be played.",
                ((TextView) controller.findViewById(R.id.m_error_text)).getText().toString());
        // The extra value of the last error must be 20001, the same code that NeuMediaPlayerTest
        // expects for an unreadable playlist.
        assertEquals(20001, video.getLastError().extra);
    }

    private static String itemText(ListView list, int position) {
        // Builds a row view from the adapter without a view to reuse and reads its text.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each pass idles the looper, checks the condition, fails with "timed out" after 5000 ms,
        // and otherwise sleeps 10 ms so that the player's threads can make progress.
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
}
