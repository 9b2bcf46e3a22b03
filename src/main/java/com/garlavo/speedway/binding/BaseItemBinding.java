/*
 * Holds a title and a subtitle TextView that a subclass passes into its constructor, plus the
 * DynamicLeadItem that the subclass's setItem stores and its executeBindings reads when it
 * refreshes those views.
 */
package com.garlavo.speedway.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.garlavo.speedway.model.DynamicLeadItem;

public abstract class BaseItemBinding extends ViewDataBinding {
    public final TextView titleText;
    public final TextView subtitleText;
    protected DynamicLeadItem item;
    protected BaseItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, TextView titleText, TextView subtitleText) {
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }
    /**
     * In each implementation shown, this stores the item, sets a dirty bit and requests a rebind,
     * so the views change on the next binding pass.
     */
    public abstract void setItem(DynamicLeadItem item);

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // no observable fields are bound
        return false;
    }
}
