/*
 * Base for tasks that a Request configures before each run, holding an optional callback plus
 * cancelled and repeating flags that Request.getRunnable sets.
 */
package com.garlavo.android.nlwidgetkit.request;

import android.os.Handler;
import android.os.Looper;

public abstract class TaskRunnable<T> implements Runnable
{

  private TaskRunnable.Callback<T> callback;
  private boolean cancelled;
  private boolean repeating;
  /**
   * Bound to the main Looper whatever thread builds the task.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  public TaskRunnable()
  {
    this(null);
  }

  public TaskRunnable(TaskRunnable.Callback<T> callback)
  {
    this.callback = callback;
  }

  public void setCancelled(boolean cancelled)
  {
    this.cancelled = cancelled;
  }

  public void setRepeating(boolean repeating)
  {
    this.repeating = repeating;
  }

  public interface Callback<T>
  {
  }
}
