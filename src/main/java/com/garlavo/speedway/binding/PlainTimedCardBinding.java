/*
 * Data binding for the plain timed program card. It fills the image, title, subtitle, description
 * and timer visibility from a ProgramViewModel, using the same view slots as the clickable variant
 * but without click handling. setItem marks bit 0x2 and requests a rebind. invalidateAll marks bit
 * 0x4. executeBindings takes and clears the bits, then refreshes the item views whenever either
 * bit is set.
 */
package com.garlavo.speedway.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;

import com.garlavo.speedway.R;
import com.garlavo.speedway.model.ProgramViewModel;
import com.garlavo.speedway.ui.callback.Callback;
import com.garlavo.speedway.adapters.BindingAdapters;

public class PlainTimedCardBinding extends TimedCardBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The clock icon is found by id and placed in slot 6; slots 0 to 5 come from tagged views
        // in the layout.
        sViewsWithIds.put(R.id.iv_clock, 6);
    }
    private long mDirtyFlags = -1L;

    public PlainTimedCardBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings collects seven views, which the private constructor casts into the base
        // class's card fields in slot order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private PlainTimedCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.garlavo.speedway.ui.widget.EventComposedTimer) bindings[5]
            , (com.garlavo.android.nlwidgetkit.imageview.NLImageView) bindings[1]
            , (android.widget.ImageView) bindings[6]
            , (com.garlavo.speedway.ui.widget.ForegroundConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the layout's binding tags on the bound views before the root tag is set.
        this.timer.setTag(null);
        this.image.setTag(null);
        this.container.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.descriptionText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets bit 0x4 as a full rebind. Bit 0x1 is never set in this class because setListener does
     * not mark anything.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * True while any dirty bit remains, meaning a binding pass is still owed.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Variable id 4 is the listener and id 2 is the item; any other id returns false and changes
     * nothing.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (4 == variableId) {
            setListener((Callback) variable);
        }
        else if (2 == variableId) {
            setItem((ProgramViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only stores the listener: no dirty bit, notification or rebind follows, because no view in
     * this card reads it.
     */
    public void setListener(Callback listener) {
        this.listener = listener;
    }
    /**
     * Marks bit 0x2, notifies observers of property 2 and schedules a binding pass that refreshes
     * the item views.
     */
    public void setItem(ProgramViewModel item) {
        this.item = item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Takes a snapshot of the flags and resets them under the lock, so a setItem arriving mid-pass
     * sets new bits and gets its own pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemImageUrl = null;
        java.lang.String itemLargeImageUrl = null;
        java.lang.String itemName = null;
        ProgramViewModel item = this.item;
        boolean itemIsStartInFuture = false;
        java.lang.String itemFormattedReleaseDate = null;
        int timerVisibility = 0;

        // Example: flags 0x2 or 0x4 both give a nonzero result with 0x6, so the item views
        // refresh. With a null item the texts and image URL are null and the timer is hidden.
        if ((dirtyFlags & 0x6L) != 0) {
            if (item != null) {
                itemImageUrl = item.getImageUrl();
                itemLargeImageUrl = item.getLargeImageUrl();
                itemName = item.getName();
                itemFormattedReleaseDate = item.getFormattedReleaseDate();
                itemIsStartInFuture = item.isStartInFuture();
            }


            // Adds a branch marker (0x10 for a future start, 0x8 otherwise) to the local flags
            // only.
            if((dirtyFlags & 0x6L) != 0) {
                if(itemIsStartInFuture) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


            // the timer is only shown for programs that start in the future
            timerVisibility = ((!itemIsStartInFuture) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Every item-driven view is updated together, so a single setItem can never leave the card
        // half refreshed.
        if ((dirtyFlags & 0x6L) != 0) {
            this.timer.setVisibility(timerVisibility);
            BindingAdapters.loadImage(this.image, itemImageUrl);
            TextViewBindingAdapter.setText(this.titleText, itemName);
            TextViewBindingAdapter.setText(this.subtitleText, itemFormattedReleaseDate);
            TextViewBindingAdapter.setText(this.descriptionText, itemLargeImageUrl);
        }
    }
}
