/*
 * Fills a related-program row from a ProgramViewModel and forwards container clicks to
 * clickHandler. Setters store a variable, mark its dirty bit and request a rebind; executeBindings
 * copies and clears the bits under the lock, re-reads name, description and image url when the
 * item changed or on a full rebind, and assigns the click listener only on the full rebind that
 * follows construction. The click callback reads the current fields at click time, so later setter
 * calls take effect without rebinding the listener.
 */
package com.garlavo.speedway.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.nlwidgetkit.imageview.NLImageView;
import com.garlavo.speedway.adapters.BindingAdapters;
import com.garlavo.speedway.model.ProgramViewModel;
import com.garlavo.speedway.ui.callback.Callback;
import com.garlavo.speedway.ui.widget.ForegroundConstraintLayout;

/**
 * Binds a ProgramViewModel to a related-program row: name to title, description to subtitle, and
 * the image loaded from getImageUrl(). Container clicks go to clickHandler. Dirty bits: 0x1
 * clickHandler, 0x2 item, 0x4 full rebind.
 */
public class ItemRelateProgramBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // No views are looked up by id; all four come from tags in item_relate_program.
        sViewsWithIds = null;
    }
    // views
    public final NLImageView image;
    private final ForegroundConstraintLayout container;
    public final TextView subtitle;
    public final TextView title;
    // variables
    private Callback clickHandler;
    private ProgramViewModel item;
    // onClickListener of container
    private final android.view.View.OnClickListener clickListener;
    // dirty flags
    private long dirtyFlags = -1;

    public ItemRelateProgramBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.image = ( (NLImageView) bindings[1]);
        this.image.setTag(null);
        this.container = ( (ForegroundConstraintLayout) bindings[0]);
        this.container.setTag(null);
        this.subtitle = ( (TextView) bindings[3]);
        this.subtitle.setTag(null);
        this.title = ( (TextView) bindings[2]);
        this.title.setTag(null);
        setRootTag(root);

        clickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        // Until this call every dirty bit is set; it leaves only the full-rebind bit so the first
        // pass reads item and assigns the listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids 4 and 2 match clickHandler and item; unknown ids return false and leave the binding
        // unchanged.
        switch(variableId) {
        case 4 :
            setClickHandler( (Callback) variable);
            return true;
        case 2 :
            setItem( (ProgramViewModel) variable);
            return true;
        }
        return false;
    }

    public void setClickHandler(Callback clickHandler) {
        this.clickHandler = clickHandler;
        // Bit 0x1 is tested by no block in executeBindings, so a new handler updates no view; it
        // is picked up by the next click.
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    public void setItem(ProgramViewModel item) {
        this.item = item;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // no observable fields are bound
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing together under the lock lets a setter that runs during this
            // pass schedule a new one instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final Callback clickHandler = this.clickHandler;
        java.lang.String itemImageUrl = null;
        final ProgramViewModel item = this.item;
        java.lang.String itemDescription = null;
        java.lang.String itemName = null;

        // 0x6 covers a new item (0x2) or a full rebind (0x4); for example flags of 0x1 alone skip
        // every block below.
        if ((dirtyFlags & 0x6L) != 0) {


            // A null item leaves all three values null: the texts are set to null and loadImage
            // skips the null url, so the image keeps whatever it last showed.
            if (item != null) {
                // read item.getName()
                itemName = item.getName();
                // read item.getImageUrl()
                itemImageUrl = item.getImageUrl();
                // read item.getDescription()
                itemDescription = item.getDescription();
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            com.garlavo.speedway.adapters.BindingAdapters.loadImage(this.image, itemImageUrl);
            TextViewBindingAdapter.setText(this.subtitle, itemDescription);
            TextViewBindingAdapter.setText(this.title, itemName);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // the listener is assigned only once, when the layout is inflated
            container.setOnClickListener(clickListener);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        final Callback clickHandler = this.clickHandler;
        final ProgramViewModel item = this.item;
        final boolean clickHandlerNonNull = (clickHandler != null ? true : false);



        // item is passed even when null; only a missing handler suppresses the call.
        if (clickHandlerNonNull) {


            clickHandler.accept(item);
        }
    }

    public static ItemRelateProgramBinding bind(View view, DataBindingComponent bindingComponent) {
        final Object tag = view.getTag();
        // Any view not tagged for item_relate_program, null tag included, is rejected before
        // construction.
        if(!"layout/item_relate_program_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new ItemRelateProgramBinding(bindingComponent, view);
    }
}
