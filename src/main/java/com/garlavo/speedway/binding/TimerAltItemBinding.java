/*
 * Binds a ProgramViewModel and a Callback to a countdown row. The event's begin time is handed to
 * the timer widget, which is visible only while the start lies in the future. The image URL, date,
 * description and name fill the other views. Setters store into the base class fields, OR in a
 * dirty bit and request a rebind, and executeBindings takes and clears the bits once per pass. Its
 * behavior matches TimerEventItemBinding step for step.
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
import com.garlavo.speedway.ui.widget.EventComposedTimer;
import com.garlavo.speedway.ui.widget.ForegroundConstraintLayout;

public class TimerAltItemBinding extends TimedItemBindingBase implements OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The clock icon has an id but no expression, so it is placed in slot 6.
        sViewsWithIds.put(R.id.iv_clock, 6);
    }

    private final View.OnClickListener mCallback;
    // Dirty bits: 1 listener, 2 event, 4 full rebind
    private long mDirtyFlags = -1L;

    public TimerAltItemBinding(DataBindingComponent pBindingComponent,
            View pRoot) {
        this(pBindingComponent, pRoot, mapBindings(pBindingComponent, pRoot, 7, sIncludes, sViewsWithIds));
    }

    private TimerAltItemBinding(DataBindingComponent pBindingComponent, View pRoot,
            Object[] pBindings) {
        // Slots: 0 root, 1 image, 2 title, 3 time text, 4 subtitle, 5 timer, 6 clock. A reordered
        // layout must keep these casts matching.
        super(pBindingComponent, pRoot, 0, (EventComposedTimer) pBindings[5],
                (NLImageView) pBindings[1], (ImageView) pBindings[6],
                (ForegroundConstraintLayout) pBindings[0], (TextView) pBindings[2],
                (TextView) pBindings[4], (TextView) pBindings[3]);
        timer.setTag(null);
        imageView.setTag(null);
        rootLayout.setTag(null);
        titleView.setTag(null);
        subtitleView.setTag(null);
        timeView.setTag(null);
        setRootTag(pRoot);
        mCallback = new OnClickListener(this, 1);
        // Runs last so the first pass sees flag 4, which writes every view and attaches the click
        // listener.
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
        // Id 4 sets the listener and id 2 the event. Other ids return false with nothing stored.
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
            // Bit 1 causes no view work, because the click handler reads mListener when the click
            // occurs.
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
        // Snapshotting and zeroing under the lock keeps a concurrent setter's bits for a later
        // pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Callback registerSubmitListener = mListener;
        int lastLock = 0;
        String largeImageUrl = null;
        long beginTimeInMills = 0;
        String name = null;
        String formattedReleaseDate = null;
        String overview = null;
        ProgramViewModel event = mEvent;
        boolean isLastLocked = false;
        if ((dirtyFlags & 6) != 0) {
            if (event != null) {
                largeImageUrl = event.getLargeImageUrl();
                // With a null event, beginTimeInMills stays 0 and isLastLocked stays false. The
                // timer is then hidden but still handed 0.
                beginTimeInMills = event.getBeginMillis();
                name = event.getName();
                formattedReleaseDate = event.getFormattedReleaseDate();
                overview = event.getDescription();
                isLastLocked = event.isStartInFuture();
            }
            boolean lastLockValue = isLastLocked;
            if ((dirtyFlags & 6) != 0) {
                if (lastLockValue) {
                    dirtyFlags |= 0x10;
                } else {
                    dirtyFlags |= 8;
                }
            }
            // A start in the past or a null event hides the timer.
            lastLock = lastLockValue ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 6) != 0) {
            // Example: an event starting in the future gives VISIBLE and the timer receives its
            // begin millis. One already started gives GONE, yet startCountdown still runs with its
            // begin time.
            timer.setVisibility(lastLock);
            BindingAdapters.startCountdown(timer, beginTimeInMills);
            BindingAdapters.loadImage(imageView, largeImageUrl);
            TextViewBindingAdapter.setText(titleView, formattedReleaseDate);
            TextViewBindingAdapter.setText(subtitleView, overview);
            // timeView shows the event name, and subtitleView shows the description.
            TextViewBindingAdapter.setText(timeView, name);
        }
        // Only the full rebind attaches mCallback; an event change alone leaves the root's
        // listener as it was.
        if ((dirtyFlags & 4) != 0) {
            rootLayout.setOnClickListener(mCallback);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int pViewId, View pView) {
        Callback registerSubmitListener = mListener;
        ProgramViewModel event = mEvent;
        // A missing listener drops the click. Otherwise the current mEvent, possibly null, goes to
        // accept.
        boolean requestUploadAuthorization = registerSubmitListener != null;
        if (requestUploadAuthorization) {
            registerSubmitListener.accept(event);
        }
    }
}
