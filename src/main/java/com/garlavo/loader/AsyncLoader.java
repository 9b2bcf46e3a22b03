package com.garlavo.loader;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.garlavo.common.error.LegacyException;
import com.garlavo.common.parser.exception.ParseException2;

import java.util.concurrent.Executor;

/**
 * Abstract async loader based on AsyncTask.
 */
public abstract class AsyncLoader<Result> {

  /**
   * Interface for executing the load task.
   */
  private interface TaskExecutor {
    void execute(AsyncTask<Void, Void, ?> task, Executor executor);
  }

  /**
   * Parallel task executor.
   */
  private static class ParallelTaskExecutor implements TaskExecutor {
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void execute(AsyncTask<Void, Void, ?> task, Executor executor) {
      // A null executor falls back to AsyncTask.THREAD_POOL_EXECUTOR.
      task.executeOnExecutor(executor == null ? AsyncTask.THREAD_POOL_EXECUTOR : executor,
          (Void) null);
    }
  }

  /**
   * Serial task executor.
   */
  private static class SerialTaskExecutor implements TaskExecutor {
    @Override
    public void execute(AsyncTask<Void, Void, ?> task, Executor executor) {
      task.execute((Void) null);
    }
  }

  private static TaskExecutor runner;

  static {
    // On API 11 and later the custom executor is honoured. Earlier versions use plain execute and
    // ignore it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      runner = new ParallelTaskExecutor();
    } else {
      runner = new SerialTaskExecutor();
    }
  }

  /** The executor instance. */
  private Executor executor;

  /** The async task instance. */
  private LoadTask task;

  /** The pending retry task. */
  private RetryTask retry;

  /** The context that this loader bound to. */
  private final LifecycleTracker context;

  /**
   * Constructs this loader for the given context.
   * @param context The lifecycle tracker.
   */
  public AsyncLoader(LifecycleTracker context) {
    this.context = context;
  }

  /**
   * Sets the custom executor instance that used to execute load tasks. The specified
   * executor is only used on Android 3.0 (API level 11) or later.
   * @param executor The executor instance.
   */
  public void setExecutor(Executor executor) {
    this.executor = executor;
  }

  /**
   * Resets this loader, cancelling all pending tasks to establish a new clean state and then
   * force starting a new load task.
   */
  public void reset() {
    // cancel also removes this loader from the context. The new task passes reset false; only
    // retries pass true.
    cancel();
    executeTask(false);
  }

  /**
   * Cancels any pending tasks managed by this loader as well as any pending retry tasks.
   */
  public void cancel() {
    cancelTasks(true);
  }

  /**
   * Asks the loader whether it should retry.
   */
  protected boolean shouldRetry(Result result, LoadError error) {
    return false;
  }

  /**
   * Validates whether the result is valid.
   * @param result The load result.
   * @return True if result is considered as valid.
   */
  protected boolean isValidResult(Result result) {
    return true;
  }

  /**
   * Adjusts the retry delay.
   * @param delay The delay milliseconds.
   * @param delivering True to keep the delay at least 100 milliseconds.
   * @return The adjusted delay.
   */
  protected long adjustDelay(long delay, boolean delivering) {
    // For example, delay 30 with delivering true gives 100, and 250 stays 250. With delivering
    // false the delay is unchanged.
    return delivering ? Math.max(delay, 100) : delay;
  }

  /**
   * Cancels any pending tasks managed by this loader as well as any pending retry tasks. This
   * loader is removed from its context if forgetIt is true.
   */
  void cancelTasks(boolean forgetIt) {
    // The retry is cancelled before the task and both fields are nulled, so repeated cancels are
    // no-ops.
    if (retry != null) {
      retry.cancelRetry();
      retry = null;
    }
    if (task != null) {
      // Only an unfinished task is cancelled, with interruption allowed.
      if (task.getStatus() != AsyncTask.Status.FINISHED) {
        task.cancel(true);
      }
      task = null;
    }
    // context.loaders may be null, and then nothing is removed.
    if (forgetIt && context.loaders != null) {
      context.loaders.remove(this);
    }
  }

  /**
   * Overwrites the task field without cancelling a previous task. Callers cancel first when
   * needed.
   */
  protected void executeTask(boolean reset) {
    if (context.loaders != null) {
      context.loaders.add(this);
    }
    task = new LoadTask(reset);
    runner.execute(task, executor);
  }

  protected abstract void deliverError(LoadError error, boolean reset);

  protected abstract void deliverResult(Result result, boolean reset);

  protected abstract boolean shouldLoad(boolean reset);

  protected abstract Result loadData() throws LegacyException, ParseException2;

  /**
   * Internal load task.
   */
  private class LoadTask extends AsyncTask<Void, Void, LoadResult<Result>> {

    private boolean reset;

    private LoadTask(boolean reset) {
      this.reset = reset;
    }

    @Override
    protected LoadResult<Result> doInBackground(Void... params) {
      return loadResult(params);
    }

    @Override
    protected void onPostExecute(LoadResult<Result> result) {
      deliver(result);
    }

    @Override
    protected void onPreExecute() {
      // skip loading if the context is gone or loading is not wanted
      if (context.destroyed || !shouldLoad(reset)) {
        // Cancelling inside onPreExecute keeps doInBackground from running. AsyncTask then calls
        // onCancelled instead of onPostExecute, so nothing is delivered.
        AsyncLoader.this.cancel();
      }
    }

    /**
     * Loads data, mapping failures to load errors.
     * @return The load result.
     */
    protected LoadResult<Result> loadResult(Void... params) {
      try {
        final Result data = loadData();
        // Null or invalid data becomes DATA_NOT_FOUND, so a non-null data in a LoadResult has
        // passed isValidResult.
        return data != null && isValidResult(data)
            ? new LoadResult<Result>(data)
            : new LoadResult<Result>(LoadError.DATA_NOT_FOUND);
      } catch (LegacyException e) {
        // Only these two exception types are mapped. Unchecked exceptions escape doInBackground.
        return new LoadResult<Result>(LoadError.CONNECTION_ERROR);
      } catch (ParseException2 e) {
        return new LoadResult<Result>(LoadError.DATA_PARSE_ERROR);
      }
    }

    protected void deliver(LoadResult<Result> result) {
      if (!context.destroyed) {
        if (result.data != null) {
          // delivers valid data
          deliverResult(result.data, reset);
        } else {
          // delivers no data
          deliverError(result.error, reset);
        }
        // schedule a retry if requested
        if (shouldRetry(result.data, result.error)) {
          if (retry == null) {
            retry = new RetryTask();
            retry.owner = AsyncLoader.this;
          }
          // Returning here keeps the loader attached to its context for the next attempt.
          retry.scheduleRetry(false);
          return;
        }
      }
      // cancel and detach from the context
      AsyncLoader.this.cancel();
    }
  }

  /**
   * Retry task implementation.
   */
  private class RetryTask implements Runnable {

    /**
     * Must be set before scheduling, since every method dereferences it.
     */
    AsyncLoader owner;

    private long delay;
    private boolean immediate;

    private void scheduleRetry(boolean initial) {
      // Without a handler, no retry is posted and none can be removed.
      if (owner.context.handler != null) {
        owner.context.handler.postDelayed(this, owner.adjustDelay(delay, initial));
      }
    }

    private void cancelRetry() {
      if (owner.context.handler != null) {
        owner.context.handler.removeCallbacks(this);
      }
    }

    @Override
    public void run() {
      // double check state before retry
      if (owner.context.destroyed || owner.retry != this) {
        cancelRetry();
        return;
      }
      // load now if immediate or the context is not resumed; otherwise, retry after adjusted delay
      if (immediate || !owner.context.resumed) {
        owner.executeTask(true);
      } else {
        scheduleRetry(true);
      }
    }
  }
}
