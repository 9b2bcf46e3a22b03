/*
 * Binds a DynamicLeadItem as a schedule row through BaseItemBinding: the banner image URL goes to
 * the image view, the description to titleText and the title to subtitleText. setItem stores the
 * item in the base field, sets bit 0x1 and requests a rebind, and invalidateAll sets 0x2.
 * executeBindings copies and clears the flags under the lock and refreshes all three views when
 * either bit is set. There is no click handling.
 */
package com.garlavo.speedway.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;

import com.garlavo.android.nlwidgetkit.imageview.NLImageView;
import com.garlavo.speedway.adapters.BindingAdapters;
import com.garlavo.speedway.model.DynamicLeadItem;

public class ItemScheduleBinding extends BaseItemBinding {
    private final ConstraintLayout root;
    private final NLImageView image;
    private long dirtyFlags = -1;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    public ItemScheduleBinding(DataBindingComponent bindingComponent, View root) {
        // The views for the base constructor must be resolved before super() can run, so
        // mapBindings is called in the argument list and its array goes to the private
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemScheduleBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 3 becomes titleText and slot 2 becomes subtitleText in the base.
        super(bindingComponent, root, 0,
            (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.image = (NLImageView) bindings[1];
        this.image.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    public void invalidateAll() {
        synchronized (this) {
                // Full-refresh bit, tested together with setItem's 0x1 through the 0x3 mask.
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 3 is accepted, and it must be a DynamicLeadItem. Every other id returns false.
        if (3 == variableId) {
            setItem((DynamicLeadItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(DynamicLeadItem item) {
        this.item = item;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String scheduleDate = null;
        com.garlavo.speedway.model.DynamicLeadItem item = this.item;
        java.lang.String scheduleTitle = null;
        java.lang.String scheduleImage = null;

        // For example, with flags 0x2 after the constructor, 0x2 & 0x3 = 2, so the item is read. A
        // null item leaves all three strings null, and they are still applied.
        if ((dirtyFlags & 0x3L) != 0) {



                // The local scheduleDate receives the banner image URL and scheduleImage receives
                // the title. Only the values matter below.
                if (item != null) {
                    // read item.bannerImageUrl
                    scheduleDate = item.getBannerImageUrl();
                    // read item.description
                    scheduleTitle = item.getDescription();
                    // read item.title
                    scheduleImage = item.getTitle();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            BindingAdapters.loadImage(this.image, scheduleDate);
            TextViewBindingAdapter.setText(this.titleText, scheduleTitle);
            TextViewBindingAdapter.setText(this.subtitleText, scheduleImage);
        }
    }
}
