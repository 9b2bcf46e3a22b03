/*
 * Binds a ProgramViewModel as a clock-style row on top of ProgramItemBaseBinding, whose fields
 * hold the shared views, the presenter and the program. Besides the image and three text lines, it
 * shows a watch label in timeText with a background colour taken from the model. A click on the
 * root passes the program to the presenter. Setters set bit 0x1 for the presenter and 0x2 for the
 * program, and invalidateAll sets 0x4. executeBindings refreshes the content for 0x2 or 0x4 and
 * attaches the click listener only for 0x4.
 */
package com.garlavo.speedway.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.garlavo.speedway.R;
import com.garlavo.speedway.adapters.BindingAdapters;
import com.garlavo.speedway.model.ProgramViewModel;
import com.garlavo.speedway.ui.callback.Callback;
import com.garlavo.speedway.ui.widget.ForegroundConstraintLayout;

public class ItemClockBinding extends ProgramItemBaseBinding implements OnClickListener.Listener {
    private final ForegroundConstraintLayout root;
    private final TextView timeText;
    private final android.view.View.OnClickListener clickListener;
    private long dirtyFlags = -1;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the clock icon is found by id, at slot 6. It is handed to the base as clockIcon and is
     * not bound to any data here.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_clock, 6);
    }
    public ItemClockBinding(DataBindingComponent bindingComponent, View root) {
        // Seven slots, indices 0–6. They are resolved before the super call because the base
        // constructor receives five of these views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemClockBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order matters: slot 1 becomes image, slot 6 clockIcon, slot 2 titleText, slot 4
        // subtitleText and slot 3 detailText.
        super(bindingComponent, root, 0,
            (com.garlavo.android.nlwidgetkit.imageview.NLImageView) bindings[1]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        // These base fields were set by the super call. Only slots 0 and 5 are assigned in this
        // class.
        this.image.setTag(null);
        this.root = (ForegroundConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.timeText = (TextView) bindings[5];
        this.timeText.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.detailText.setTag(null);
        setRootTag(root);
        // listeners
        clickListener = new OnClickListener(this, 1);
        invalidateAll();
    }
    public void invalidateAll() {
        synchronized (this) {
                // Full refresh: 0x4 passes both the 0x6 content check and the 0x4 listener check.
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
        // Id 4 sets the presenter and id 2 the program. A wrong value type throws
        // ClassCastException. Unknown ids return false.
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
        // Writes the base-class field. Its bit 0x1 matches neither mask in executeBindings, so
        // only the click handler, which reads the field on click, sees the change.
        this.presenter = presenter;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    public void setProgram(ProgramViewModel program) {
        this.program = program;
        synchronized(this) {
            // With flags 0x2, the next pass refreshes the image, colour and all texts (0x2 & 0x6 =
            // 2) but leaves the click listener alone (0x2 & 0x4 = 0).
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
        com.garlavo.speedway.ui.callback.Callback presenter = this.presenter;
        com.garlavo.speedway.model.ProgramViewModel program = this.program;
        java.lang.String programReleaseDate = null;
        java.lang.String programWatchLabel = null;
        java.lang.String programDetail = null;
        java.lang.String programSubtitle = null;
        java.lang.String programImageUrl = null;
        java.lang.Integer programWatchButtonColor = null;

        if ((dirtyFlags & 0x6L) != 0) {




                // Reads six values from the program, using its large image URL. A null program
                // leaves all of them null.
                if (program != null) {
                    // read program.watchLabel
                    programWatchLabel = program.getWatchLabel();
                    // read program.watchButtonColor
                    programWatchButtonColor = program.getWatchButtonColor();
                    // read program.largeImageUrl
                    programImageUrl = program.getLargeImageUrl();
                    // read program.name
                    programDetail = program.getName();
                    // read program.formattedReleaseDate
                    programReleaseDate = program.getFormattedReleaseDate();
                    // read program.description
                    programSubtitle = program.getDescription();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            BindingAdapters.loadImage(this.image, programImageUrl);
            // A missing colour becomes 0 before conversion, for example null → 0 → a transparent
            // ColorDrawable. Unboxing null directly would throw NullPointerException.
            ViewBindingAdapter.setBackground(this.timeText, Converters.convertColorToDrawable(programWatchButtonColor == null ? 0 : programWatchButtonColor));
            TextViewBindingAdapter.setText(this.timeText, programWatchLabel);
            // The formatted release date goes to titleText, the description to subtitleText and
            // the name to detailText.
            TextViewBindingAdapter.setText(this.titleText, programReleaseDate);
            TextViewBindingAdapter.setText(this.subtitleText, programSubtitle);
            TextViewBindingAdapter.setText(this.detailText, programDetail);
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



        // Without a presenter nothing happens. Otherwise the current program, which may be null,
        // is handed to accept.
        presenterJavaLangObjectNull = (presenter) != (null);
        if (presenterJavaLangObjectNull) {




            presenter.accept(program);
        }
    }
}
