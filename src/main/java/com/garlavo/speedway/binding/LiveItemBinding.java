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
import com.garlavo.app.core.ui.widget.NLTextView;
import com.garlavo.speedway.R;
import com.garlavo.speedway.adapters.BindingAdapters;
import com.garlavo.speedway.model.ProgramViewModel;
import com.garlavo.speedway.ui.callback.Callback;
import com.garlavo.speedway.ui.widget.ForegroundConstraintLayout;

/**
 * Live row: same fields as VideoItemBinding, but the image comes from largeImageUrl and the
 * views sit in different slots.
 */
public class LiveItemBinding extends EventItemBindingBase implements OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The clock and share icons have ids but no expressions, so mapBindings puts them in slots
        // 5 and 6.
        sViewsWithIds.put(R.id.iv_clock, 5);
        sViewsWithIds.put(R.id.iv_share, 6);
    }

    private final ForegroundConstraintLayout rootLayout;
    private final View.OnClickListener mCallback;
    private final NLTextView timeView;
    // Dirty bits: 1 listener, 2 event, 4 full rebind
    private long mDirtyFlags = -1L;

    public LiveItemBinding(DataBindingComponent pBindingComponent, View pRoot) {
        this(pBindingComponent, pRoot, mapBindings(pBindingComponent, pRoot, 7, sIncludes, sViewsWithIds));
    }

    private LiveItemBinding(DataBindingComponent pBindingComponent, View pRoot,
            Object[] pBindings) {
        // Slots used here: 0 root, 1 subtitle, 2 image, 3 title, 4 status label, 5 clock, 6 share.
        // A layout change must keep these casts in step with it.
        super(pBindingComponent, pRoot, 0, (NLImageView) pBindings[2], (ImageView) pBindings[5],
                (ImageView) pBindings[6], (TextView) pBindings[3], (TextView) pBindings[1]);
        imageView.setTag(null);
        rootLayout = (ForegroundConstraintLayout) pBindings[0];
        rootLayout.setTag(null);
        timeView = (NLTextView) pBindings[4];
        timeView.setTag(null);
        titleView.setTag(null);
        subtitleView.setTag(null);
        setRootTag(pRoot);
        mCallback = new OnClickListener(this, 1);
        // Sets the flags to 4 so the first executeBindings writes all values and attaches the
        // click listener.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 4 sets the listener and id 2 the event. Any other id returns false and changes
        // nothing.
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
        mListener = pEventListener;
        synchronized (this) {
            // Bit 1 alone triggers no view work, because clicks read mListener at the moment they
            // happen.
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    public void setEvent(ProgramViewModel pEvent) {
        super.mEvent = pEvent;
        synchronized (this) {
            mDirtyFlags |= 2;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are taken and cleared together under the lock, so bits set meanwhile wait for
        // the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Callback registerSubmitListener = mListener;
        int lastLock = 0;
        String statusLabel = null;
        String largeImageUrl = null;
        String name = null;
        Integer stateColor = null;
        String formattedReleaseDate = null;
        ProgramViewModel event = mEvent;
        Boolean isActive = null;
        if ((dirtyFlags & 6) != 0) {
            if (event != null) {
                statusLabel = event.getStatusLabel();
                largeImageUrl = event.getLargeImageUrl();
                name = event.getName();
                stateColor = event.getStateColor();
                formattedReleaseDate = event.getFormattedReleaseDate();
                isActive = event.isActive();
            }
            // safeUnbox turns a null isActive into false. This also covers the null-event case,
            // where isActive never leaves null.
            boolean lastLockValue = android.databinding.DynamicUtil.safeUnbox(isActive);
            if ((dirtyFlags & 6) != 0) {
                if (lastLockValue) {
                    dirtyFlags |= 0x10;
                } else {
                    dirtyFlags |= 8;
                }
            }
            // The status label shows only when lastLockValue is true.
            lastLock = lastLockValue ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 6) != 0) {
            BindingAdapters.loadImage(imageView, largeImageUrl);
            // A null stateColor becomes 0, which gives a transparent background.
            android.databinding.adapters.ViewBindingAdapter.setBackground(timeView, android.databinding.adapters.Converters.convertColorToDrawable(stateColor == null ? 0 : stateColor));
            TextViewBindingAdapter.setText(timeView, statusLabel);
            // Example: isActive true gives VISIBLE. False or null gives GONE, so the label keeps
            // its new text and color but is not shown.
            timeView.setVisibility(lastLock);
            TextViewBindingAdapter.setText(titleView, formattedReleaseDate);
            TextViewBindingAdapter.setText(subtitleView, name);
        }
        // mCallback is fixed at construction, so attaching it on the full rebind alone is enough.
        if ((dirtyFlags & 4) != 0) {
            rootLayout.setOnClickListener(mCallback);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int pViewId, View pView) {
        Callback registerSubmitListener = mListener;
        ProgramViewModel event = mEvent;
        // With no listener the click does nothing. Otherwise the current mEvent is passed on, even
        // when it is null.
        boolean requestUploadAuthorization = registerSubmitListener != null;
        if (requestUploadAuthorization) {
            registerSubmitListener.accept(event);
        }
    }
}
