/*
 * Lazily created singleton that forwards scheduling and cancelling to one DefaultRequestScheduler
 * shared across the process.
 */
package com.garlavo.android.nlwidgetkit.request;

import android.support.annotation.NonNull;

import com.garlavo.android.nlwidgetkit.request.scheduler.DefaultRequestScheduler;

public class RequestManager implements RequestScheduler
{
  private static RequestManager instance = null;

  private RequestScheduler scheduler;

  public static RequestManager getInstance()
  {
    if (instance == null)
    {
      synchronized (RequestManager.class)
      {
        if(instance == null)
        {
          instance = new RequestManager();
        }
      }
    }
    return instance;
  }

  private RequestManager()
  {
    // DefaultRequestScheduler makes a Handler on the current thread's Looper, so the first
    // getInstance caller's thread must have one and later receives handler-based runs.
    scheduler = new DefaultRequestScheduler();
  }

  @Override
  public Request schedule(@NonNull Request request)
  {
    return scheduler.schedule(request);
  }

  @Override
  public void cancel(@NonNull Request request)
  {
    scheduler.cancel(request);
  }

  @Override
  public void cancelByTag(String tag)
  {
    scheduler.cancelByTag(tag);
  }
}
