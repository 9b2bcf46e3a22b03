/*
 * Describes one scheduled job: a RequestBuilder holds the task, delay, interval, run limit and
 * whether to run on a Handler, while Request counts runs. A scheduler calls markStart when
 * scheduling, recordRun before each run, and uses getInterval and isFinished to decide whether to
 * stop.
 */
package com.garlavo.android.nlwidgetkit.request;

import android.os.SystemClock;
import android.support.annotation.NonNull;

public class Request
{
  private Request.RequestBuilder builder;

  private volatile int executionCount;

  private long waitTime;

  private long startTime;

  private String tag;

  public Request(@NonNull Request.RequestBuilder builder)
  {
    this.builder = builder;
    this.tag = builder.tag;
    // Until the first run the wait is the initial delay; recordRun then switches it to the
    // interval.
    this.waitTime = this.builder.delay;
  }

  public Runnable getRunnable()
  {
    Runnable runnable = builder.task;
    if (runnable instanceof TaskRunnable)
    {
      ((TaskRunnable) runnable).setCancelled(isUseHandler());
      ((TaskRunnable) runnable).setRepeating(executionCount == 1);
    }
    return runnable;
  }

  public void recordRun()
  {
    // Counted before the task runs, so during a run the count already includes it.
    ++executionCount;
    waitTime = builder.interval;
    startTime = SystemClock.elapsedRealtime();
  }

  public boolean isFinished()
  {
    // With the builder's default maxRuns of Integer.MAX_VALUE this stays false in practice; were
    // maxRuns 3, it would turn true after the third recordRun.
    return executionCount >= getMaxRuns();
  }

  public boolean isUseHandler()
  {
    return builder.useHandler;
  }

  public int getDelay()
  {
    return builder.delay;
  }

  public int getInterval()
  {
    return builder.interval;
  }

  public int getMaxRuns()
  {
    return builder.maxRuns;
  }

  public boolean isAutoCancel()
  {
    return builder.autoCancel;
  }

  public void setTag(String tag)
  {
    this.tag = tag;
  }

  public String getTag()
  {
    return tag;
  }

  public void markStart()
  {
    startTime = SystemClock.elapsedRealtime();
  }

  public static class RequestBuilder
  {
    private Runnable task;
    private boolean useHandler;
    /**
     * Delay and interval are in milliseconds; an interval of zero or less makes a one-shot
     * request.
     */
    private int delay;
    private int interval;
    private String tag;
    private int maxRuns = Integer.MAX_VALUE;
    private boolean autoCancel = true;

    public RequestBuilder(@NonNull Runnable task)
    {
      this.task = task;
    }

    public boolean isUseHandler()
    {
      return useHandler;
    }

    public int getDelay()
    {
      return delay;
    }

    public int getInterval()
    {
      return interval;
    }

    public Request.RequestBuilder setUseHandler(boolean useHandler)
    {
      this.useHandler = useHandler;
      return this;
    }

    public Request.RequestBuilder setDelay(int delay)
    {
      this.delay = delay;
      return this;
    }

    public Request.RequestBuilder setInterval(int interval)
    {
      this.interval = interval;
      return this;
    }

    public Request.RequestBuilder setTag(String tag)
    {
      this.tag = tag;
      return this;
    }

    public Request build()
    {
      return new Request(this);
    }


  }
}
