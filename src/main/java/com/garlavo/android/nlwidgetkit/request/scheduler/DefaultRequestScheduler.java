/*
 * Runs requests either on a Handler tied to the constructing thread or on a pool of core count
 * plus one threads, recording each scheduled task in a list under its request's tag. schedule
 * wraps the request's runnable so each run first calls recordRun, then decides whether to stop or,
 * for handler tasks, repost. cancel and cancelByTag find tasks in that map and stop them by
 * removing handler callbacks or cancelling futures. Every public method synchronizes on the
 * scheduler, so map changes never interleave.
 */
package com.garlavo.android.nlwidgetkit.request.scheduler;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.garlavo.android.nlwidgetkit.drawable.CpuUtils;
import com.garlavo.android.nlwidgetkit.request.Request;
import com.garlavo.android.nlwidgetkit.request.RequestScheduler;

import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DefaultRequestScheduler implements RequestScheduler
{

  private ScheduledThreadPoolExecutor executor;
  private ArrayMap<String, ArrayList<ScheduledTask>> tasksByTag;
  private Handler handler;


  public DefaultRequestScheduler()
  {
    executor = new ScheduledThreadPoolExecutor(CpuUtils.getCoreCount() + 1);
    tasksByTag = new ArrayMap<>();
    // Handler() binds to the Looper of the thread constructing the scheduler, and handler-based
    // runs happen on that thread.
    handler = new Handler();
  }

  @Override
  public synchronized Request schedule(@NonNull final Request request)
  {
    if (TextUtils.isEmpty(request.getTag()))
    {
      // Untagged requests share one list, so cancelByTag with this tag stops all of them.
      request.setTag("default_scheduler_request_tag");
    }

    final Runnable runnable = new Runnable()
    {
      @Override
      public void run()
      {
        request.recordRun();
        request.getRunnable().run();
        if (request.getInterval() > 0)
        {
          // With the default maxRuns a repeating request keeps going until cancelled; an executor
          // request with delay 500 and interval 1000 runs at 500, 1500, 2500 ms and onward.
          if (request.isFinished())
          {
            cancel(request);
          } else if (request.isUseHandler())
          {
            // A Handler has no fixed-rate mode, so the same runnable reposts itself; keeping that
            // one instance lets removeCallbacks find it later.
            handler.postDelayed(this, request.getInterval());
          }
        } else
        {
          // One-shot runs cancel themselves only to drop their bookkeeping entry.
          cancel(request);
        }
      }
    };
    ScheduledTask task;
    if (request.getInterval() > 0)
    {
      if (request.isUseHandler())
      {
        handler.postDelayed(runnable, request.getDelay());
        task = new ScheduledTask(request, runnable);
      } else
      {
        ScheduledFuture future = executor.scheduleAtFixedRate(runnable, request.getDelay(), request.getInterval(), TimeUnit.MILLISECONDS);
        task = new ScheduledTask(request, runnable, future);
      }
    } else
    {
      if (request.isUseHandler())
      {
        handler.postDelayed(runnable, request.getDelay());
        task = new ScheduledTask(request, runnable);
      } else
      {
        ScheduledFuture future = executor.schedule(runnable, request.getDelay(), TimeUnit.MILLISECONDS);
        task = new ScheduledTask(request, runnable, future);
      }
    }

    request.markStart();
    // Recorded while still holding the lock, so a run that starts at once and calls cancel waits
    // here and then finds its task.
    addTask(request.getTag(), task);

    return request;
  }

  @Override
  public synchronized void cancel(@NonNull Request request)
  {
    removeTask(request, new TaskVisitor()
    {
      @Override
      public void visit(@NonNull ScheduledTask task)
      {
        if (task.isUseHandler())
        {
          handler.removeCallbacks(task.getRunnable());
        } else
        {
          // false lets a run already in progress finish; only later runs are stopped.
          task.getFuture().cancel(false);
        }
      }
    });
  }

  @Override
  public synchronized void cancelByTag(String tag)
  {
    if (tasksByTag == null || !tasksByTag.containsKey(tag))
    {
      return;
    }

    ArrayList<ScheduledTask> tasks = tasksByTag.get(tag);
    if (tasks != null)
    {
      for(ScheduledTask task: tasks)
      {
        if(task != null)
        {
          if(task.isUseHandler())
          {
            handler.removeCallbacks(task.getRunnable());
          } else
          {
            task.getFuture().cancel(false);
          }
        }
      }

      // The whole tag entry is dropped once its tasks are stopped.
      tasksByTag.remove(tag);
    }
  }


  private void addTask(String tag, ScheduledTask task)
  {
    if (tasksByTag == null) return;
    if (tasksByTag.containsKey(tag))
    {
      ArrayList<ScheduledTask> tasks = tasksByTag.get(tag);
      tasks.add(task);
    } else
    {
      ArrayList<ScheduledTask> tasks = new ArrayList<>();
      tasks.add(task);
      tasksByTag.put(tag, tasks);
    }
  }

  private ScheduledTask findTask(Request request)
  {
    ScheduledTask result = null;
    if (tasksByTag != null)
    {
      if (tasksByTag.containsKey(request.getTag()))
      {
        ArrayList<ScheduledTask> tasks = tasksByTag.get(request.getTag());
        for (ScheduledTask task : tasks)
        {
          // Requests are matched by identity, and the first match wins.
          if (task != null && task.getRequest() == request)
          {
            result = task;
            break;
          }
        }
      }
    }
    return result;
  }

  private void removeTask(@NonNull Request request, @Nullable TaskVisitor visitor)
  {
    // The lookup uses the request's current tag, so changing the tag after scheduling means the
    // task is not found.
    if (tasksByTag == null || !tasksByTag.containsKey(request.getTag()))
    {
      return;
    }

    ArrayList<ScheduledTask> tasks = tasksByTag.get(request.getTag());
    ScheduledTask task = findTask(request);
    if (task != null)
    {
      if (visitor != null)
      {
        // The visitor stops the task before it leaves the list.
        visitor.visit(task);
      }
      tasks.remove(task);
    }

    // An emptied list removes its tag so the map keeps no empty entries.
    if (tasks.isEmpty())
    {
      tasksByTag.remove(request.getTag());
    }
  }

  /**
   * Pairs a request with the runnable actually scheduled and, for executor runs, its future;
   * handler tasks have a null future, so useHandler picks the cancel path.
   */
  private class ScheduledTask
  {
    private Runnable runnable;
    private ScheduledFuture future;
    private boolean useHandler;
    private boolean autoCancel;
    private Request request;

    // Task posted on the handler, without a future.
    ScheduledTask(@NonNull Request request, @NonNull Runnable runnable)
    {
      this(request, runnable, null);
    }

    ScheduledTask(@NonNull Request request, @NonNull Runnable runnable, @Nullable ScheduledFuture future)
    {
      this.future = future;
      this.runnable = runnable;
      this.request = request;
      this.useHandler = request.isUseHandler();
      this.autoCancel = request.isAutoCancel();
    }

    public ScheduledFuture getFuture()
    {
      return future;
    }

    public Runnable getRunnable()
    {
      return runnable;
    }

    public boolean isUseHandler()
    {
      return useHandler;
    }

    public Request getRequest()
    {
      return request;
    }

  }

  /**
   * Action applied to the found task before removeTask drops it.
   */
  private interface TaskVisitor
  {
    void visit(@NonNull ScheduledTask task);
  }

}
