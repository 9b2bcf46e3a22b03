/*
 * Checks one event row end to end. A local backend server supplies the config and the live-events
 * feed over HTTP, and the config is applied to ConfigManager. The first program is wrapped in a
 * ProgramViewModel and bound to an inflated item_event row through BindingViewHolder. The test
 * then reads the bound views for the name, the local start time and the live label, and clicks the
 * row to check the callback. The default time zone is switched for the run; the finally block
 * restores it and stops the server.
 */
package com.garlavo.speedway.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.databinding.DataBindingUtil;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlavo.engine.application.config.impl.AppConfigParser;
import com.garlavo.engine.application.manager.ConfigManager;
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.response.NLSLiveEventsResponse;
import com.garlavo.services.util.ResponseParser;
import com.garlavo.speedway.R;
import com.garlavo.speedway.application.TestSWApplication;
import com.garlavo.speedway.model.ProgramViewModel;
import com.garlavo.speedway.ui.callback.Callback;
import com.garlavo.speedway.ui.widget.holder.BindingViewHolder;
import com.garlavo.stubs.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Scanner;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestSWApplication.class)
public class ProgramRowBindingTest {

    /**
     * Reads a whole response body as one string: the \A delimiter matches only at the start of
     * input, so next() returns everything, and an empty body makes next() throw
     * NoSuchElementException.
     */
    private static String get(BackendServer backend, String path) throws Exception {
        Scanner in = new Scanner(new URL("http://127.0.0.1:" + backend.getPort() + path).openStream(), "UTF-8");
        try {
            return in.useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    @Test
    public void liveEventRowShowsNameLocalStartAndLiveState() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Asks for port 0, and each request reads the port actually used back through getPort.
        BackendServer backend = BackendServer.start(0);
        try {
            // A zone other than GMT makes the test catch a start time shown unconverted: Tokyo is
            // nine hours ahead, so a GMT start at 18:30 must show as 03:30.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            // the feed as the launch applies it: its values (texts) and its configuration
            String feed = get(backend, "/config");
            ConfigManager.getInstance().applyLayer(2, new ConfigManager.ConfigLayer.Parsed(feed));
            // Applied before the row exists, so the row is bound against this feed's texts and
            // configuration.
            ConfigManager.getInstance().applyConfig(new AppConfigParser(feed, LocalizationTable.getInstance()).parse(), null);
            NLSProgram live = ResponseParser.parse(get(backend, "/events"), NLSLiveEventsResponse.class)
                    .getPrograms().get(0);
            assertEquals(NLSProgram.LIVESTATE_LIVE, live.getLiveState());
            ProgramViewModel event = new ProgramViewModel(live);

            // rows are inflated in the screen's (AppCompat) theme
            ContextThemeWrapper screen = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
            View row = LayoutInflater.from(screen).inflate(R.layout.item_event, new FrameLayout(screen), false);
            // A one-element array because the anonymous callback can only capture an effectively
            // final local; it stays null unless the click reaches the callback.
            final ProgramViewModel[] tapped = {null};
            new BindingViewHolder<ProgramViewModel>(row, new Callback<ProgramViewModel>() {
                @Override
                public void accept(ProgramViewModel t) {
                    tapped[0] = t;
                }
            }).bind(event);

            VideoItemBinding binding = DataBindingUtil.getBinding(row);
            assertEquals(live.getName(), binding.subtitleView.getText().toString());
            // the start, in GMT from the server, shown in the device's zone
            SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Parses the server's GMT string in GMT and formats it in the default zone, giving the
            // exact text the title view must equal.
            String start = new SimpleDateFormat("dd/MM/yyyy, HH:mm").format(gmt.parse(live.getBeginDateTimeGMT()));
            assertEquals(start, binding.titleView.getText().toString());
            // the state label (slot 4) follows the image in item_event
            TextView state = (TextView) ((ViewGroup) binding.imageView.getParent()).getChildAt(1);
            assertEquals("LIVE", state.getText().toString());
            assertEquals(View.VISIBLE, state.getVisibility());
            assertEquals(0xffff3d00, ((ColorDrawable) state.getBackground()).getColor());

            row.performClick();
            // assertSame, not assertEquals: the callback must receive the very view model that was
            // bound.
            assertSame(event, tapped[0]);
        } finally {
            TimeZone.setDefault(zone);
            backend.stop();
        }
    }
}
