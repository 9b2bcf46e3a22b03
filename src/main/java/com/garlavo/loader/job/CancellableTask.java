/*
 * Loads through a fresh JobRunner each time loadData runs. The runner uses a main-looper
 * dispatcher, is handed to load, and is shut down afterward so its pending starts are cancelled
 * and blocked threads are interrupted.
 */
package com.garlavo.loader.job;

import com.garlavo.job.JobDispatcher;
import com.garlavo.job.JobException;
import com.garlavo.job.JobRunner;
import com.garlavo.loader.AsyncLoader;
import com.garlavo.loader.LifecycleTracker;

/**
 * A loader that loads through a JobRunner, which is shut down once loading ends.
 */
public abstract class CancellableTask<Result> extends AsyncLoader<Result> {

  public CancellableTask(LifecycleTracker context) {
    super(context);
  }

  @Override
  protected final Result loadData() {
    final JobRunner runner = new JobRunner(new JobDispatcher.HandlerDispatcher());
    try {
      return load(runner);
    } catch (JobException e) {
      // Null data makes AsyncLoader report DATA_NOT_FOUND.
      return null;
    } finally {
      // Runs on both return and failure.
      runner.shutdown();
    }
  }

  protected abstract Result load(JobRunner runner) throws JobException;
}
