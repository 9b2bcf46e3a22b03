/*
 * Holds the views and bound values shared by the countdown rows, TimerAltItemBinding and
 * TimerEventItemBinding. Unlike EventItemBindingBase, it also keeps the timer widget, the root
 * layout and the time text as public fields, so those subclasses cast every view they use into
 * this constructor. Subclass setters write mEvent and mListener, and their executeBindings and
 * click handlers read them back.
 */
package com.garlavo.speedway.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.nlwidgetkit.imageview.NLImageView;
import com.garlavo.speedway.model.ProgramViewModel;
import com.garlavo.speedway.ui.callback.Callback;
import com.garlavo.speedway.ui.widget.EventComposedTimer;
import com.garlavo.speedway.ui.widget.ForegroundConstraintLayout;

public abstract class TimedItemBindingBase extends ViewDataBinding {

    public final EventComposedTimer timer;
    public final NLImageView imageView;
    public final ImageView clockIcon;
    public final ForegroundConstraintLayout rootLayout;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView timeView;
    protected ProgramViewModel mEvent;
    protected Callback mListener;

    protected TimedItemBindingBase(DataBindingComponent pBindingComponent,
            View pRoot, int pLocalFieldCount, EventComposedTimer pTimer,
            NLImageView pImageView, ImageView pClockIcon, ForegroundConstraintLayout pRootLayout,
            TextView pTitleText, TextView pSubtitleText, TextView pTimeText) {
        // pLocalFieldCount sizes the base class's table of observed fields. Both subclasses pass
        // 0, so onFieldChange is never given a field to react to.
        super(pBindingComponent, pRoot, pLocalFieldCount);
        timer = pTimer;
        imageView = pImageView;
        clockIcon = pClockIcon;
        rootLayout = pRootLayout;
        titleView = pTitleText;
        subtitleView = pSubtitleText;
        timeView = pTimeText;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // no observable fields are bound
        return false;
    }
}
