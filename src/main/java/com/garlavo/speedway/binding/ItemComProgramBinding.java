/*
 * Binds one ProgramViewModel row: an image, two text lines, a share icon, and a root click that
 * hands the program to a Callback presenter. setPresenter and setProgram store their value, set
 * bit 0x1 or 0x2 and request a rebind. invalidateAll sets bit 0x4. executeBindings copies and
 * clears the flags under the lock, then reloads the image and texts for 0x2 or 0x4 and attaches
 * the click listener only for 0x4. The share icon is exposed but gets no data or listener here.
 */
package com.garlavo.speedway.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.nlwidgetkit.imageview.NLImageView;
import com.garlavo.speedway.R;
import com.garlavo.speedway.adapters.BindingAdapters;
import com.garlavo.speedway.model.ProgramViewModel;
import com.garlavo.speedway.ui.callback.Callback;
import com.garlavo.speedway.ui.widget.ForegroundConstraintLayout;

public class ItemComProgramBinding extends ViewDataBinding implements OnClickListener.Listener {
    public final NLImageView image;
    public final ImageView shareButton;
    public final TextView titleText;
    public final TextView subtitleText;
    private final ForegroundConstraintLayout root;
    private final android.view.View.OnClickListener clickListener;
    private Callback presenter;
    private ProgramViewModel program;
    /**
     * Bits: 0x1 presenter, 0x2 program, 0x4 full refresh. The initial -1 is replaced by 0x4 in the
     * constructor.
     */
    private long dirtyFlags = -1;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the share icon is found by id, at slot 4. The other slots, 0–3, are filled without this
     * table.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_share, 4);
    }
    public ItemComProgramBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.image = (NLImageView) bindings[1];
        this.image.setTag(null);
        // The share icon keeps its tag. Only the slots found without the id table are cleared.
        this.shareButton = (ImageView) bindings[4];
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
                // Replaces any pending bits with 0x4, which covers both the content refresh and
                // the listener attachment.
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
        boolean variableSet = true;
        // Id 4 is the presenter and id 2 the program. The casts throw on a wrong type, and unknown
        // ids report false.
        if (4 == variableId) {
            setPresenter((Callback) variable);
        }
        else if (2 == variableId) {
            setProgram((ProgramViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPresenter(Callback presenter) {
        this.presenter = presenter;
        synchronized(this) {
            // No view shows the presenter, so bit 0x1 falls outside both masks tested in
            // executeBindings. The new value is used the next time the row is clicked.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    public void setProgram(ProgramViewModel program) {
        this.program = program;
        synchronized(this) {
            // Bit 0x2 passes the 0x6 check but not the 0x4 check. The image and texts refresh, but
            // the listener is not attached again.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Clearing the flags inside the same lock that setters use means that a bit set after
            // this point survives until the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        com.garlavo.speedway.ui.callback.Callback presenter = this.presenter;
        com.garlavo.speedway.model.ProgramViewModel program = this.program;
        java.lang.String programImageUrl = null;
        java.lang.String programDescription = null;
        java.lang.String programName = null;

        if ((dirtyFlags & 0x6L) != 0) {




                // A null program leaves the image URL, description and name null. These are still
                // applied below.
                if (program != null) {
                    // read program.name
                    programName = program.getName();
                    // read program.imageUrl
                    programImageUrl = program.getImageUrl();
                    // read program.description
                    programDescription = program.getDescription();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            BindingAdapters.loadImage(this.image, programImageUrl);
            // The description fills titleText and the name fills subtitleText.
            TextViewBindingAdapter.setText(this.titleText, programDescription);
            TextViewBindingAdapter.setText(this.subtitleText, programName);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            this.root.setOnClickListener(clickListener);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int callbackArg, android.view.View callbackArg0) {
        com.garlavo.speedway.ui.callback.Callback presenter = this.presenter;
        com.garlavo.speedway.model.ProgramViewModel program = this.program;

        boolean presenterJavaLangObjectNull = false;



        // A click with no presenter set is ignored. Otherwise the program as it stands at click
        // time, which may be null, is passed to accept.
        presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {




            presenter.accept(program);
        }
    }
    public static ItemComProgramBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws unless the view's tag is exactly this string. A null tag also fails the check.
        if (!"layout/item_com_program_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemComProgramBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // no observable fields are bound
        return false;
    }
}
