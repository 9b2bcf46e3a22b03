/*
 * Binds an ItemState to a menu row: description to title, link to subtitle (hidden when empty),
 * visible to menuImage, highlighted to the toggle's visibility and locked to its checked state.
 * Setters store a variable, set its dirty bit and ask for a rebind; executeBindings later copies
 * and clears the bits under the lock and updates only the views whose inputs changed. Row clicks
 * go to clickHandler with the item, and toggle changes go to checkHandler with the item's title
 * and new state. Dirty bits: 0x1 item, 0x2 clickHandler, 0x4 checkHandler, 0x8 full rebind.
 */
package com.garlavo.speedway.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavo.speedway.R;
import com.garlavo.speedway.model.ItemState;
import com.garlavo.speedway.ui.callback.Callback;
import com.garlavo.speedway.ui.callback.MessageListener;
import com.garlavo.speedway.ui.widget.MenuImageVie;

public class ItemMenuBinding extends ViewDataBinding implements android.databinding.generated.callback.OnCheckedChangeListener.Listener, android.databinding.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // menu_right_content is found by id rather than by tag and lands at index 5, so
        // contentLayout is bound here but never updated or untagged.
        sViewsWithIds.put(R.id.menu_right_content, 5);
    }
    // views
    private final RelativeLayout root;
    public final com.garlavo.speedway.ui.widget.MenuImageVie menuImage;
    public final FrameLayout contentLayout;
    public final TextView subtitle;
    public final android.support.v7.widget.SwitchCompat toggle;
    public final TextView title;
    // variables
    private ItemState item;
    private Callback clickHandler;
    private MessageListener checkHandler;
    // onCheckedChangeListener of toggle
    private final android.widget.CompoundButton.OnCheckedChangeListener checkedListener;
    // onClickListener of root
    private final android.view.View.OnClickListener clickListener;
    // dirty flags
    private long dirtyFlags = -1;

    public ItemMenuBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Indices 0 to 4 come from tags on the item_menu views and 5 from sViewsWithIds; each
        // tagged view's tag is cleared after it is taken.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.root = ( (RelativeLayout) bindings[ 0 ] );
        this.root.setTag(null);
        this.menuImage = ( (com.garlavo.speedway.ui.widget.MenuImageVie) bindings[3]);
        this.menuImage.setTag(null);
        this.subtitle = ( (TextView) bindings[2]);
        this.subtitle.setTag(null);
        this.title = ( (TextView) bindings[1]);
        this.title.setTag(null);
        this.contentLayout = ( (FrameLayout) bindings[5]);
        this.toggle = ( (android.support.v7.widget.SwitchCompat) bindings[4]);
        this.toggle.setTag(null);
        setRootTag(root);

        // The numbers are source ids handed back to the _internalCallback methods, which do not
        // read them since each has a single source.
        checkedListener = new android.databinding.generated.callback.OnCheckedChangeListener(this, 2);
        clickListener = new android.databinding.generated.callback.OnClickListener(this, 1);
        // Until this call dirtyFlags has every bit set; it narrows them to 0x8 so the first pass
        // assigns listeners and reads item.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                dirtyFlags = 0x8L;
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
        // Variable ids 5, 4 and 1 match item, clickHandler and checkHandler; any other id returns
        // false so the caller knows this layout lacks that variable.
        switch(variableId) {
        case 5 :
            setItem( (ItemState) variable);
            return true;
        case 4 :
            setClickHandler( (Callback) variable);
            return true;
        case 1 :
            setCheckHandler( (MessageListener) variable);
            return true;
        }
        return false;
    }

    public void setItem(ItemState item) {
        this.item = item;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    /**
     * Changing only the click or check handler sets a bit that no block in executeBindings tests,
     * so no view is touched; the callbacks read the field at event time.
     */
    public void setClickHandler(Callback clickHandler) {
        this.clickHandler = clickHandler;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    public void setCheckHandler(MessageListener checkHandler) {
        this.checkHandler = checkHandler;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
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
            // Copying and clearing under the lock means a setter called while views are being
            // updated sets fresh bits and schedules another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final ItemState item = this.item;
        final Callback clickHandler = this.clickHandler;
        int itemVisibleViewVISIBLEViewGONE = 0;
        java.lang.String itemDescription = null;
        java.lang.Boolean itemGetVisible = null;
        boolean itemVisibleUnboxed = false;
        int itemHighlightedViewVISIBLEViewGONE = 0;
        java.lang.Boolean itemGetHighlighted = null;
        boolean itemHighlightedUnboxed = false;
        java.lang.String itemLink = null;
        MessageListener checkHandler = this.checkHandler;
        java.lang.Boolean itemGetLocked = null;
        boolean itemLockedUnboxed = false;
        int itemLinkIsEmptyViewGONEViewVISIBLE = 0;
        boolean itemLinkIsEmpty = false;

        if ((dirtyFlags & 0x9L) != 0) {


            // With a null item every Boolean stays null and safeUnbox turns it into false, so
            // menuImage and the toggle become GONE, the toggle unchecked, and the subtitle GONE
            // because a null link counts as empty.
            if (item != null) {
                // read item.getVisible()
                itemGetVisible = item.getVisible();
                // read item.getHighlighted()
                itemGetHighlighted = item.getHighlighted();
                // read item.getDescription()
                itemDescription = item.getDescription();
                // read item.getLocked()
                itemGetLocked = item.getLocked();
                // read item.getLink()
                itemLink = item.getLink();
            }

            itemVisibleUnboxed = DynamicUtil.safeUnbox(itemGetVisible);
            itemHighlightedUnboxed = DynamicUtil.safeUnbox(itemGetHighlighted);
            itemLockedUnboxed = DynamicUtil.safeUnbox(itemGetLocked);

            // read (item.Visible) ? View.VISIBLE : View.GONE
            itemVisibleViewVISIBLEViewGONE = itemVisibleUnboxed ? View.VISIBLE : View.GONE;
            // read (item.Highlighted) ? View.VISIBLE : View.GONE
            itemHighlightedViewVISIBLEViewGONE = itemHighlightedUnboxed ? View.VISIBLE : View.GONE;
            // read TextUtils.isEmpty(item.Link)
            itemLinkIsEmpty = android.text.TextUtils.isEmpty(itemLink);
            // read TextUtils.isEmpty(item.Link) ? View.GONE : View.VISIBLE
            itemLinkIsEmptyViewGONEViewVISIBLE = itemLinkIsEmpty ? View.GONE : View.VISIBLE;

            // These bits record, only in the local copy, which branch each condition took:
            // 0x20/0x10 visible or not, 0x200/0x100 highlighted or not, 0x80/0x40 link empty or
            // not.
            if ((dirtyFlags & 0x9L) != 0) {
                    if (itemVisibleUnboxed) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
            }
            if ((dirtyFlags & 0x9L) != 0) {
                    if (itemHighlightedUnboxed) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
            }
            if ((dirtyFlags & 0x9L) != 0) {
                    if (itemLinkIsEmpty) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
            }
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // listeners are assigned only once, when the layout is inflated
            root.setOnClickListener(clickListener);
            // No attribute-change listener is passed, so a user's toggle reaches checkHandler but
            // is not written back into item.
            CompoundButtonBindingAdapter.setListeners(this.toggle, checkedListener, null);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            this.menuImage.setVisibility(itemVisibleViewVISIBLEViewGONE);
            // For example a link of "" hides the subtitle, while a link of "more" shows it with
            // that text.
            this.subtitle.setVisibility(itemLinkIsEmptyViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.subtitle, itemLink);
            TextViewBindingAdapter.setText(this.title, itemDescription);
            // Listeners are assigned before this block, so when item.getLocked() differs from the
            // toggle's current state, setChecked changes it and the toggle's listener also calls
            // checkHandler.
            CompoundButtonBindingAdapter.setChecked(this.toggle, itemLockedUnboxed);
            this.toggle.setVisibility(itemHighlightedViewVISIBLEViewGONE);
        }
    }

    @Override
    public final void _internalCallbackOnCheckedChanged(int sourceId , android.widget.CompoundButton callbackArg_0, boolean callbackArg_1) {
        // localize variables for thread safety
        final ItemState item = this.item;
        final MessageListener checkHandler = this.checkHandler;
        final boolean itemNonNull = (item == null ? false : true);
        final boolean checkHandlerNonNull = (checkHandler != null ? true : false);



        // Nothing is sent unless both an item and a handler are set; the message is the item's
        // title and the toggle's new checked state.
        if (checkHandlerNonNull&&itemNonNull) {

            checkHandler.onMessage(item.getTitle(), callbackArg_1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        final ItemState item = this.item;
        final Callback clickHandler = this.clickHandler;
        final boolean clickHandlerNonNull = (clickHandler != null ? true : false);



        // Unlike the toggle callback, this one does not check item, so clickHandler may receive
        // null.
        if (clickHandlerNonNull) {


            clickHandler.accept(item);
        }
    }

    public static ItemMenuBinding bind(View view, DataBindingComponent bindingComponent) {
        final Object tag = view.getTag();
        // Only a view tagged for item_menu is accepted; any other tag, null included, throws
        // before construction.
        if(!"layout/item_menu_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new ItemMenuBinding(bindingComponent, view);
    }
}
