/*
 * Binds one ProgramViewModel and one Callback to an event row. The constructor takes the views
 * from mapBindings. Each setter records its change as a bit in mDirtyFlags and asks for a rebind.
 * executeBindings then copies the event's watch label, color, image URL and texts onto the views
 * in one pass. The values live in the inherited presenter and program fields, which both
 * executeBindings and the click path read. The constructor must end with invalidateAll so the
 * first pass also attaches the click listener to the root layout.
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

public class EventItemBinding extends ProgramItemBaseBinding implements OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The clock icon has an id but no bound expression, so this table tells mapBindings to
        // place it in slot 6.
        sViewsWithIds.put(R.id.iv_clock, 6);
    }

    private final ForegroundConstraintLayout rootLayout;
    private final View.OnClickListener mCallback;
    private final TextView timeView;
    // Dirty bits: 1 listener, 2 event, 4 full rebind
    private long mDirtyFlags = -1L;

    public EventItemBinding(DataBindingComponent pBindingComponent, View pRoot) {
        // mapBindings fills a seven-slot array: 0 root, 1 image, 2 title, 3 detail, 4 subtitle, 5
        // time label, 6 clock icon. The private constructor casts each slot to its view type.
        this(pBindingComponent, pRoot, mapBindings(pBindingComponent, pRoot, 7, sIncludes, sViewsWithIds));
    }

    private EventItemBinding(DataBindingComponent pBindingComponent, View pRoot,
            Object[] pBindings) {
        super(pBindingComponent, pRoot, 0, (NLImageView) pBindings[1], (ImageView) pBindings[6],
                (TextView) pBindings[2], (TextView) pBindings[4], (TextView) pBindings[3]);
        // Clearing the tags the layout used as binding markers leaves these views with no tag set
        // by binding.
        image.setTag(null);
        rootLayout = (ForegroundConstraintLayout) pBindings[0];
        rootLayout.setTag(null);
        timeView = (TextView) pBindings[5];
        timeView.setTag(null);
        titleText.setTag(null);
        subtitleText.setTag(null);
        detailText.setTag(null);
        setRootTag(pRoot);
        // One listener with id 1 serves the root layout and routes every click to
        // _internalCallbackOnClick.
        mCallback = new OnClickListener(this, 1);
        invalidateAll();
    }

    /**
     * Replaces any pending bits with 4 alone. Because 4 falls inside the mask 6 as well, this pass
     * rebinds every value and also reattaches the click listener.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from any setter until executeBindings zeroes the flags.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 4 goes to the listener and id 2 to the event. Any other id returns false so the
        // caller knows nothing was set. A value of the wrong type fails with ClassCastException at
        // the cast.
        if (4 == variableId) {
            setEventListener((Callback) variable);
        } else if (2 == variableId) {
            setEvent((ProgramViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setEventListener(Callback pEventListener) {
        super.presenter = pEventListener;
        synchronized (this) {
            // Bit 1 drives no view update in executeBindings. The click path reads presenter at
            // click time, so a new listener takes effect at once.
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    public void setEvent(ProgramViewModel pEvent) {
        super.program = pEvent;
        synchronized (this) {
            mDirtyFlags |= 2;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Reading and zeroing the flags under the lock means a setter that runs during this pass
        // sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Callback registerSubmitListener = super.presenter;
        ProgramViewModel event = super.program;
        String watchLabel = null;
        Integer watchButtonColor = null;
        String largeImageUrl = null;
        String name = null;
        String formattedReleaseDate = null;
        String description = null;
        // Runs on bit 2 (event) or bit 4 (full rebind). With a null event every value stays null,
        // and the views get null text and a color of 0.
        if ((dirtyFlags & 6) != 0) {
            if (event != null) {
                watchLabel = event.getWatchLabel();
                watchButtonColor = event.getWatchButtonColor();
                largeImageUrl = event.getLargeImageUrl();
                name = event.getName();
                formattedReleaseDate = event.getFormattedReleaseDate();
                description = event.getDescription();
            }
        }
        // Example: after the first pass clears the flags, setEvent leaves 2. Since 2 & 6 is 2, the
        // views update, but 2 & 4 is 0, so the click listener is not set again.
        if ((dirtyFlags & 6) != 0) {
            BindingAdapters.loadImage(image, largeImageUrl);
            // A null color falls back to 0, which gives a transparent ColorDrawable background.
            android.databinding.adapters.ViewBindingAdapter.setBackground(timeView, android.databinding.adapters.Converters.convertColorToDrawable(watchButtonColor == null ? 0 : watchButtonColor));
            TextViewBindingAdapter.setText(timeView, watchLabel);
            // The mapping is fixed here: title shows the release date, subtitle the description,
            // and detail the name.
            TextViewBindingAdapter.setText(titleText, formattedReleaseDate);
            TextViewBindingAdapter.setText(subtitleText, description);
            TextViewBindingAdapter.setText(detailText, name);
        }
        // Only a full rebind attaches the listener; mCallback never changes, so setting it once is
        // enough.
        if ((dirtyFlags & 4) != 0) {
            rootLayout.setOnClickListener(mCallback);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int pViewId, View pView) {
        Callback registerSubmitListener = super.presenter;
        ProgramViewModel event = super.program;
        // With no presenter the click is dropped. A null program is still passed to accept as it
        // is.
        boolean requestUploadAuthorization = registerSubmitListener != null;
        if (requestUploadAuthorization) {
            registerSubmitListener.accept(event);
        }
    }

}
