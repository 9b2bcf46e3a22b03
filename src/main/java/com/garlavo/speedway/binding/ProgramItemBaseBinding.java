/*
 * Abstract base for program-row bindings. It holds the image, the clock icon and three text views
 * that a subclass passes in, plus the presenter and program that subclass setters assign and that
 * subclass binding and click code read.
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

public abstract class ProgramItemBaseBinding extends ViewDataBinding {
    public final NLImageView image;
    public final ImageView clockIcon;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView detailText;
    /**
     * Protected so that subclass setters can assign these fields and subclass click handlers can
     * read them. Nothing in this class marks them dirty or requests a rebind.
     */
    protected Callback presenter;
    protected ProgramViewModel program;
    protected ProgramItemBaseBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, NLImageView image, ImageView clockIcon, TextView titleText, TextView subtitleText, TextView detailText) {
        super(bindingComponent, root, localFieldCount);
        this.image = image;
        this.clockIcon = clockIcon;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // no observable fields are bound
        return false;
    }
}
