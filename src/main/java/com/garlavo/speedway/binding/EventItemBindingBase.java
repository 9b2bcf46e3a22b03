/*
 * Holds the views and the two bound values shared by LiveItemBinding and VideoItemBinding. Each
 * subclass constructor passes in the views it cast from mapBindings. The subclass setters write
 * mEvent and mListener, which their executeBindings and click handlers read back.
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

public abstract class EventItemBindingBase extends ViewDataBinding {

    public final NLImageView imageView;
    public final ImageView clockIcon;
    public final ImageView shareIcon;
    public final TextView titleView;
    public final TextView subtitleView;
    protected ProgramViewModel mEvent;
    protected Callback mListener;

    protected EventItemBindingBase(DataBindingComponent pBindingComponent,
            View pRoot, int pLocalFieldCount, NLImageView pImageView, ImageView pClockIcon,
            ImageView pShareIcon, TextView pTitleText, TextView pSubtitleText) {
        // pLocalFieldCount sizes the base class's table of observed fields. Both subclasses pass
        // 0, which matches onFieldChange returning false for every call.
        super(pBindingComponent, pRoot, pLocalFieldCount);
        imageView = pImageView;
        clockIcon = pClockIcon;
        shareIcon = pShareIcon;
        titleView = pTitleText;
        subtitleView = pSubtitleText;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // no observable fields are bound
        return false;
    }
}
