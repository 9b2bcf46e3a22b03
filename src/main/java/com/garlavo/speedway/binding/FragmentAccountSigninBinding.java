/*
 * Binds the account sign-in screen's views and fills five labels with text that
 * BindingAdapters.setTextFormatted looks up from fixed keys. The constructor resolves 13 views
 * into fields, attaches the binding to the root and calls invalidateAll. executeBindings later
 * reads and clears dirtyFlags under the object lock and applies the labels when bit 0x1 is set. No
 * variables are stored, so nothing changes after the first pass unless invalidateAll runs again.
 * The input fields, panels, login button and loading content are only exposed for callers to wire
 * up.
 */
package com.garlavo.speedway.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.NestedScrollView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.speedway.R;
import com.garlavo.speedway.adapters.BindingAdapters;

public class FragmentAccountSigninBinding extends ViewDataBinding {
    public final LinearLayout loadingContent;
    public final TextView emailLabel;
    public final TextView forgotLabel;
    public final TextView sentMessage;
    public final TextView loginButton;
    public final EditText passwordField;
    public final TextInputLayout passwordPanel;
    public final TextView passwordLabel;
    public final EditText usernameField;
    public final TextInputLayout usernamePanel;
    public final NestedScrollView scrollView;
    public final TextView descriptionText;
    private final FrameLayout contentFrame;
    /**
     * Starts with every bit set. The constructor's invalidateAll replaces it with 0x1, the only
     * bit this binding tests.
     */
    private long dirtyFlags = -1;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids to binding slots 7–12 so that mapBindings can find these views by id. Slots
     * 0–6 are not listed here.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.loading_view_content, 7);
        sViewsWithIds.put(R.id.login_username_panel, 8);
        sViewsWithIds.put(R.id.login_username, 9);
        sViewsWithIds.put(R.id.login_password_panel, 10);
        sViewsWithIds.put(R.id.login_password, 11);
        sViewsWithIds.put(R.id.login_in_button, 12);
    }
    public FragmentAccountSigninBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // There are 13 slots, indices 0–12. Each cast below must match the view type at its slot,
        // or construction throws ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.loadingContent = (LinearLayout) bindings[7];
        this.emailLabel = (TextView) bindings[3];
        // Only the views at slots 0–6 have their tag cleared here. The id-mapped views at slots
        // 7–12 are left as they are.
        this.emailLabel.setTag(null);
        this.forgotLabel = (TextView) bindings[5];
        this.forgotLabel.setTag(null);
        this.sentMessage = (TextView) bindings[6];
        this.sentMessage.setTag(null);
        this.loginButton = (TextView) bindings[12];
        this.passwordField = (EditText) bindings[11];
        this.passwordPanel = (TextInputLayout) bindings[10];
        this.passwordLabel = (TextView) bindings[4];
        this.passwordLabel.setTag(null);
        this.usernameField = (EditText) bindings[9];
        this.usernamePanel = (TextInputLayout) bindings[8];
        this.contentFrame = (FrameLayout) bindings[1];
        this.contentFrame.setTag(null);
        this.scrollView = (NestedScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.descriptionText = (TextView) bindings[2];
        this.descriptionText.setTag(null);
        // Attaches this binding to the root view. invalidateAll comes last so that the first
        // binding pass sees every view field already assigned.
        setRootTag(root);
        invalidateAll();
    }
    /**
     * Overwrites the flags instead of OR-ing into them, because 0x1 is the single bit and stands
     * for a full refresh.
     */
    public void invalidateAll() {
        synchronized (this) {
                dirtyFlags = 0x1L;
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
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock. An invalidateAll that arrives while the
        // labels are being set keeps its own bit and causes another pass.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {

                // Each string is passed as-is as a lookup key. The text that is shown comes from
                // setTextFormatted.
                BindingAdapters.setTextFormatted(this.emailLabel, "nl.ui.emailaddress");
                BindingAdapters.setTextFormatted(this.forgotLabel, "nl.ui.forgot");
                BindingAdapters.setTextFormatted(this.sentMessage, "nl.ui.sentusemail");
                BindingAdapters.setTextFormatted(this.passwordLabel, "nl.ui.password");
                BindingAdapters.setTextFormatted(this.descriptionText, "nl.p.sign.description");
        }
    }

    public static FragmentAccountSigninBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root's tag must equal this exact string. Any other tag, including null, throws
        // before a binding is built.
        if (!"layout/fragment_account_signin_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentAccountSigninBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // no observable fields are bound
        return false;
    }
}
