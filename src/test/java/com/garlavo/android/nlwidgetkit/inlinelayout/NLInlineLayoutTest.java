/*
 * Checks that NLInlineLayout reads miniContentWidth from its attributes on its own and, with no
 * miniContentHeight given, falls back to the video_floating_height dimension for the mini height.
 */
package com.garlavo.android.nlwidgetkit.inlinelayout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;

import com.garlavo.android.nlwidgetkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NLInlineLayoutTest {

    @Test
    public void miniSizeTakesEachAttributeOnItsOwnAndFallsBackToTheFloatingSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.miniContentWidth, "300px").build();
        // An anonymous subclass fills the abstract members with fixed values; only the
        // constructor's attribute reading is under test.
        NLInlineLayout layout = new NLInlineLayout(activity, attrs) {
            @Override
            protected int getMovableFrameLayoutId() {
                return 0;
            }

            @Override
            public boolean isFullScreen() {
                return false;
            }

            @Override
            public void setFullScreen(boolean full) {
            }
        };

        // A value in px is raw pixels, so 300px gives exactly 300 whatever the screen density.
        assertEquals(300, layout.miniWidth);
        assertEquals(activity.getResources().getDimensionPixelOffset(R.dimen.video_floating_height), layout.miniHeight);
    }
}
