/*
 * Binds one CategoryItem row: an image, two text lines, and a root click that hands the category
 * to a Callback presenter. Each setter stores its value, sets a dirty bit and requests a rebind.
 * executeBindings copies and clears the bits under the lock, then copies the image URL,
 * description and name into the views when the category bit or the full-refresh bit is set. The
 * click handler reads both fields at click time, so it uses the latest values even if no rebind
 * has run yet.
 */
package com.garlavo.speedway.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.nlwidgetkit.imageview.NLImageView;
import com.garlavo.speedway.adapters.BindingAdapters;
import com.garlavo.speedway.model.CategoryItem;
import com.garlavo.speedway.ui.callback.Callback;
import com.garlavo.speedway.ui.widget.ForegroundConstraintLayout;

public class ItemCategoryBinding extends ViewDataBinding implements OnClickListener.Listener {
    public final NLImageView itemImage;
    public final TextView titleText;
    public final TextView subtitleText;
    private final ForegroundConstraintLayout root;
    private final android.view.View.OnClickListener clickListener;
    private Callback presenter;
    private CategoryItem category;
    /**
     * Bit 0x1 marks a presenter change, 0x2 a category change and 0x4 a full refresh. The value -1
     * lasts only until the constructor's invalidateAll sets 0x4.
     */
    private long dirtyFlags = -1;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    public ItemCategoryBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.itemImage = (NLImageView) bindings[1];
        this.itemImage.setTag(null);
        this.root = (ForegroundConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.titleText = (TextView) bindings[3];
        this.titleText.setTag(null);
        this.subtitleText = (TextView) bindings[2];
        this.subtitleText.setTag(null);
        setRootTag(root);
        // listeners
        clickListener = new OnClickListener(this, 1);
        invalidateAll();
    }
    public void invalidateAll() {
        synchronized (this) {
                // Only 0x4 is needed, because executeBindings tests it in both masks: 0x4 & 0x6
                // refreshes the content and 0x4 & 0x4 attaches the click listener.
                dirtyFlags = 0x4L;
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
        // Id 4 goes to setPresenter and id 2 to setCategory. Any other id returns false and
        // changes nothing. A value of the wrong type throws ClassCastException at the cast.
        boolean variableSet = true;
        if (4 == variableId) {
            setPresenter((Callback) variable);
        }
        else if (2 == variableId) {
            setCategory((CategoryItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPresenter(Callback presenter) {
        this.presenter = presenter;
        synchronized(this) {
            // Bit 0x1 is in neither mask that executeBindings tests (0x1 & 0x6 and 0x1 & 0x4 are
            // both 0), so a new presenter updates no view. It takes effect through the click
            // handler, which reads the field when the row is clicked.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    public void setCategory(CategoryItem category) {
        this.category = category;
        synchronized(this) {
            // Since 0x2 & 0x6 = 2, the next pass reloads the image and both texts. Since 0x2 & 0x4
            // = 0, the click listener is not attached again.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String categoryName = null;
        java.lang.String categoryImageUrl = null;
        com.garlavo.speedway.ui.callback.Callback presenter = this.presenter;
        java.lang.String categoryDescription = null;
        com.garlavo.speedway.model.CategoryItem category = this.category;

        // Runs for a category change (0x2) or a full refresh (0x4). With a null category all three
        // strings stay null, and they are still applied to the views below.
        if ((dirtyFlags & 0x6L) != 0) {




                if (category != null) {
                    // read category.name
                    categoryName = category.getName();
                    // read category.imageUrl
                    categoryImageUrl = category.getImageUrl();
                    // read category.description
                    categoryDescription = category.getDescription();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            BindingAdapters.loadImage(this.itemImage, categoryImageUrl);
            // The description goes to titleText and the name goes to subtitleText.
            TextViewBindingAdapter.setText(this.titleText, categoryDescription);
            TextViewBindingAdapter.setText(this.subtitleText, categoryName);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            this.root.setOnClickListener(clickListener);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int callbackArg, android.view.View callbackArg0) {
        com.garlavo.speedway.ui.callback.Callback presenter = this.presenter;
        com.garlavo.speedway.model.CategoryItem category = this.category;
        // presenter != null
        boolean presenterJavaLangObjectNull = false;



        // With no presenter the click is ignored. Otherwise the current category, which may be
        // null, is passed on.
        presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {




            presenter.accept(category);
        }
    }
    public static ItemCategoryBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry exactly this tag. A mismatch or a null tag throws before the binding
        // is created.
        if (!"layout/item_category_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemCategoryBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // no observable fields are bound
        return false;
    }
}
