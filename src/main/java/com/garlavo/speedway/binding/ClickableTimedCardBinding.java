/*
 * Data binding for the clickable variant of the timed program card. It fills the card's image,
 * texts and timer visibility from a ProgramViewModel and routes clicks on the container to a
 * Callback. Setters record what changed as bits in mDirtyFlags and request a rebind.
 * executeBindings takes and clears those bits, then updates only the views they cover. The click
 * path reads the listener and item at click time, not at bind time.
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

/**
 * Implements the generated click-listener interface, so clicks on the container come back through
 * _internalCallbackOnClick.
 */
public class ClickableTimedCardBinding extends TimedCardBinding implements android.databinding.generated.callback.OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the clock icon's view id to slot 6 of the bindings array; the other six slots are
     * filled from tagged views in the layout.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.iv_clock, 6);
    }
    /**
     * Dirty bits: 0x1 is the listener, 0x2 is the item and 0x4 is a full rebind. The bits are only
     * read or written while holding this object's lock.
     */
    private long mDirtyFlags = -1L;
    /**
     * Generated listener that forwards clicks with source id 1 to _internalCallbackOnClick. It is
     * attached to the container only during a full rebind.
     */
    private final View.OnClickListener mCallback5;

    public ClickableTimedCardBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings collects seven views (indices 0 to 6), and the private constructor casts
        // each slot to its card view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ClickableTimedCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.garlavo.speedway.ui.widget.EventComposedTimer) bindings[5]
            , (com.garlavo.android.nlwidgetkit.imageview.NLImageView) bindings[1]
            , (android.widget.ImageView) bindings[6]
            , (com.garlavo.speedway.ui.widget.ForegroundConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the tags the layout used to mark bound views, so they do not stay on the views
        // after binding.
        this.timer.setTag(null);
        this.image.setTag(null);
        this.container.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.descriptionText.setTag(null);
        setRootTag(root);
        mCallback5 = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    /**
     * Overwrites every pending bit with 0x4. 0x4 alone makes executeBindings refresh all item
     * views and reattach the click listener.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Returns true while any dirty bit is still set, that is, until executeBindings has run after
     * the last change.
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
     * Variable id 4 is the listener and id 2 is the item. Any other id is rejected by returning
     * false, leaving state untouched.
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
     * Setting bit 0x1 schedules a rebind, but no view update depends on it alone. The new listener
     * takes effect because clicks read this.listener when they happen.
     */
    public void setListener(Callback listener) {
        this.listener = listener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    /**
     * Bit 0x2 falls inside the 0x6 mask, so the next binding pass refreshes the image, texts and
     * timer visibility.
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
     * Reads and resets the flags under one lock, so a change made while views are updating sets
     * fresh bits and triggers another pass instead of being lost.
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
        Callback listener = this.listener;
        java.lang.String itemName = null;
        ProgramViewModel item = this.item;
        boolean itemIsStartInFuture = false;
        java.lang.String itemFormattedReleaseDate = null;
        int timerVisibility = 0;

        // Example: after setItem alone the flags are 0x2, and 0x2 & 0x6 = 2, so item views
        // refresh. After invalidateAll the flags are 0x4, which also passes. A null item leaves
        // every value null or false, so the timer is hidden and the texts are cleared.
        if ((dirtyFlags & 0x6L) != 0) {
            if (item != null) {
                itemImageUrl = item.getImageUrl();
                itemLargeImageUrl = item.getLargeImageUrl();
                itemName = item.getName();
                itemFormattedReleaseDate = item.getFormattedReleaseDate();
                itemIsStartInFuture = item.isStartInFuture();
            }


            // Records which visibility branch applies in the local copy of the flags only; the
            // stored flags are unaffected.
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
        if ((dirtyFlags & 0x6L) != 0) {
            this.timer.setVisibility(timerVisibility);
            BindingAdapters.loadImage(this.image, itemImageUrl);
            TextViewBindingAdapter.setText(this.titleText, itemName);
            TextViewBindingAdapter.setText(this.subtitleText, itemFormattedReleaseDate);
            TextViewBindingAdapter.setText(this.descriptionText, itemLargeImageUrl);
        }
        // Only a full rebind reattaches the click listener. Example: flags 0x2 & 0x4 = 0, so an
        // item change leaves the listener alone.
        if ((dirtyFlags & 0x4L) != 0) {
            this.container.setOnClickListener(mCallback5);
        }
    }

    /**
     * Runs on click with whatever listener and item are current. If no listener is set the click
     * is ignored; a null item is passed on as is.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        Callback listener = this.listener;
        ProgramViewModel item = this.item;
        boolean listenerJavaLangObjectNull = false;

        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {


            listener.accept(item);
        }
    }
}
