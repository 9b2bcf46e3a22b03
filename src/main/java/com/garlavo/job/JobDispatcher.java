/*
 * Runs job lifecycle steps through message codes. post queues a code with a job, and
 * dispatchMessage turns code 1 into Job.start, 2 into notifySuccess and 3 into notifyFailure.
 * HandlerDispatcher delivers these messages on the main looper's thread, so every step of a job
 * runs there in the order it was posted.
 */
package com.garlavo.job;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class JobDispatcher {

  protected abstract void post(int what, Job job);

  protected abstract void cancel(int what);

  // 1 starts the job, 2 notifies success, 3 notifies failure
  protected static boolean dispatchMessage(int what, Job job) {
    // Returns false for an unknown code or an interrupted start, so the message is reported as
    // unhandled.
    switch (what) {
      case 1: {
        try {
          job.start();
          return true;
        } catch (InterruptedException e) {
          return false;
        }
      }
      case 2: {
        job.notifySuccess();
        return true;
      }
      case 3: {
        job.notifyFailure();
        return true;
      }
      default: {
        return false;
      }
    }
  }

  public static final class HandlerDispatcher extends JobDispatcher implements Handler.Callback {

    private Handler mHandler;

    @Override
    public void post(int what, Job job) {
      final Handler handler = getHandler(true);
      handler.sendMessage(handler.obtainMessage(what, job));
    }

    @Override
    public void cancel(int what) {
      final Handler handler = getHandler(false);
      if (handler != null) {
        handler.removeMessages(what);
      }
    }

    @Override
    public boolean handleMessage(Message msg) {
      // A message whose obj is not a Job is reported as unhandled and never dispatched.
      return msg.obj instanceof Job && dispatchMessage(msg.what, (Job) msg.obj);
    }

    /**
     * Synchronized so that concurrent first posts create only one Handler. cancel passes false, so
     * it never creates a Handler just to remove messages.
     */
    private synchronized Handler getHandler(boolean required) {
      Handler handler = mHandler;
      if (required && handler == null) {
        handler = new Handler(Looper.getMainLooper(), this);
        mHandler = handler;
      }
      return handler;
    }
  }
}
