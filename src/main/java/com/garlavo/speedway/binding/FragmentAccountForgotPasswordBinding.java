/*
 * Data binding for the forgot-password account screen. It exposes the username field, its input
 * layout and the send button for the fragment to use. Its only bound work is putting two
 * localized, formatted strings into the description and email-address labels. There are no
 * variables, so only the full-rebind bit from invalidateAll ever drives executeBindings.
 */
package com.garlavo.speedway.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.garlavo.speedway.R;
import com.garlavo.speedway.adapters.BindingAdapters;

public class FragmentAccountForgotPasswordBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views with ids go into slots 4 to 6 of the bindings array: the username layout, the username
     * field and the send button. Slots 0 to 3 hold the tagged root, frame and two labels.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.forget_password_username_panel, 4);
        sViewsWithIds.put(R.id.forget_password_username, 5);
        sViewsWithIds.put(R.id.forget_password_send_button, 6);
    }
    /**
     * Only bit 0x1, meaning a full rebind, is used. The initial -1 is overwritten by invalidateAll
     * in the constructor.
     */
    private long mDirtyFlags = -1L;
    public final android.widget.TextView sendButton;
    public final android.widget.EditText usernameField;
    public final android.support.design.widget.TextInputLayout usernameLayout;
    private final android.support.v4.widget.NestedScrollView mboundView0;
    private final android.widget.FrameLayout mboundView1;
    private final android.widget.TextView mboundView2;
    private final android.widget.TextView mboundView3;

    public FragmentAccountForgotPasswordBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots, 0 to 6, matching the highest index in the id map.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.sendButton = (android.widget.TextView) bindings[6];
        this.usernameField = (android.widget.EditText) bindings[5];
        this.usernameLayout = (android.support.design.widget.TextInputLayout) bindings[4];
        this.mboundView0 = (android.support.v4.widget.NestedScrollView) bindings[0];
        // Clearing the layout's binding tags on the bound views leaves only the root's tag, which
        // setRootTag then sets.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.FrameLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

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
     * Accepts any variable id and reports it as set without storing the value, since this layout
     * declares no variables.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        return true;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // The label text is produced by BindingAdapters.setTextFormatted from the given
        // localization keys, so it changes only on a full rebind.
        if ((dirtyFlags & 0x1L) != 0) {
            BindingAdapters.setTextFormatted(this.mboundView2, "nl.p.forgotpassword.description");
            BindingAdapters.setTextFormatted(this.mboundView3, "nl.ui.emailaddress");
        }
    }

    /**
     * Binds an already-inflated view. The root tag must be exactly
     * "layout/fragment_account_forgot_password_0", or a RuntimeException naming the actual tag is
     * thrown before any binding is created.
     */
    public static FragmentAccountForgotPasswordBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/fragment_account_forgot_password_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentAccountForgotPasswordBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // no observable fields are bound
        return false;
    }
}
