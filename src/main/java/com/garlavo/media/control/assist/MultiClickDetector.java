/*
 * Groups a burst of clicks into one session. The first click calls onStartMultiClick, and every
 * click calls onSingleClick and pushes one pending timeout, the platform double-tap timeout,
 * further out. When that timeout passes with no new click, the session ends with
 * onFinishMultiClick. cancel ends it early with onCancelMultiClick instead.
 */
package com.garlavo.media.control.assist;

import android.os.Handler;
import android.os.Message;
import android.view.ViewConfiguration;

/**
 * A detector of multi-click.
 *
 */
public abstract class MultiClickDetector
{
    private static final int MSG_TIMEOUT = 0x1;

    private static final int TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

    /**
     * The Handler is bound to the looper of the thread that builds the detector, so
     * onFinishMultiClick runs on that thread.
     */
    private final Handler mHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_TIMEOUT:
                    mStarted = false;
                    onFinishMultiClick();
                    return true;
            }
            return false;
        }
    });

    private boolean mStarted;

    public final void onClick(int type)
    {
        if (!mStarted)
        {
            mStarted = true;
            onStartMultiClick();
        }
        onSingleClick(type);

        Handler handler = mHandler;
        // Removing the earlier timeout first keeps exactly one pending, so a session ends one
        // timeout after its last click rather than its first.
        handler.removeMessages(MSG_TIMEOUT);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_TIMEOUT), TIMEOUT);
    }

    public final void cancel()
    {
        if (mStarted)
        {
            mStarted = false;
            mHandler.removeMessages(MSG_TIMEOUT);
            onCancelMultiClick();
        }
    }

    protected abstract void onSingleClick(int type);

    protected abstract void onStartMultiClick();

    protected abstract void onFinishMultiClick();

    protected abstract void onCancelMultiClick();
}
