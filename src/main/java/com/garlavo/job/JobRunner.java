/*
 * Runs jobs in three ways. submit queues a background job on a thread pool, runNow runs one on the
 * calling thread, and execute posts a foreground job's start to the dispatcher and blocks the
 * caller until the job is finished. Each path first prepares the job's latch, then waits on it,
 * then notifies success or failure. shutdown closes the runner to new calls, cancels queued start
 * messages, interrupts threads blocked in execute and stops the pool.
 */
package com.garlavo.job;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class JobRunner {

  private ExecutorService executor;
  private final JobDispatcher dispatcher;
  private boolean open = true;
  /**
   * Threads currently blocked in execute. It is a concurrent set because shutdown iterates it
   * while other threads add and remove entries.
   */
  private final Set<Thread> foregroundThreads = Collections.newSetFromMap(new ConcurrentHashMap<Thread, Boolean>());

  public JobRunner(JobDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  public <T extends Job.BackgroundJob> T submit(T job) throws JobException {
    prepareJob(job);
    getExecutor().submit(new JobTask(this, job));
    return job;
  }

  public <T extends Job.ForegroundJob> T execute(T job) throws JobException {
    prepareJob(job);
    final Thread thread = Thread.currentThread();
    // Registered so that shutdown can interrupt the wait. The finally block removes it even when
    // the job fails.
    foregroundThreads.add(thread);
    try {
      runForeground(this, job, dispatcher);
    } finally {
      foregroundThreads.remove(thread);
    }
    return job;
  }

  public <T extends Job.BackgroundJob> T runNow(T job) throws JobException {
    prepareJob(job);
    runBackground(this, job);
    return job;
  }

  /**
   * After shutdown this throws without waiting. An interrupt during the wait is wrapped in a
   * JobException.
   */
  public <T extends Job> T await(T job) throws JobException {
    checkOpen(job);
    try {
      job.await();
      return job;
    } catch (InterruptedException e) {
      throw new JobException(job, e);
    }
  }

  public void shutdown() {
    open = false;
    // Removes only queued start messages (code 1). Success and failure notifications already
    // posted still run.
    dispatcher.cancel(1);
    for (Thread thread : foregroundThreads) {
      thread.interrupt();
    }

    final ExecutorService executor = this.executor;
    if (executor != null) {
      executor.shutdownNow();
    }
  }

  /**
   * The pool is created on the first submit, so a runner used only through execute or runNow
   * starts no pool threads.
   */
  private ExecutorService getExecutor() {
    ExecutorService executor = this.executor;
    if (executor == null) {
      executor = Executors.newCachedThreadPool(new JobThreadFactory());
      this.executor = executor;
    }
    return executor;
  }

  /**
   * Passing the same job twice throws IllegalStateException from prepare, because its latch
   * already exists.
   */
  private void prepareJob(Job job) throws JobException {
    checkOpen(job);
    job.prepare();
  }

  private void checkOpen(Job job) throws JobException {
    if (!open) {
      throw new JobException(job);
    }
  }

  static void runForeground(JobRunner runner, Job.ForegroundJob job,
                            JobDispatcher dispatcher) throws JobException {
    try {
      // start runs on the dispatcher's thread, and the caller stays blocked until something calls
      // finish on the job.
      dispatcher.post(1, job);
      runner.await(job);
    } catch (Throwable e) {
      // If shutdown removed the start message before it ran, the job's started flag is still
      // false, and this failure message calls no onFailure. The success message is posted only
      // after await returns normally.
      dispatcher.post(3, job);
      throw e;
    }
    dispatcher.post(2, job);
  }

  static void runBackground(JobRunner runner, Job.BackgroundJob job) throws JobException {
    try {
      try {
        // If getState already reports FINISHED, start counts the latch down and await returns at
        // once. Otherwise another thread must call finish.
        job.start();
        runner.await(job);
      } catch (InterruptedException e) {
        throw new JobException(job, e);
      }
    } catch (Throwable e) {
      job.notifyFailure();
      throw e;
    }
    job.notifySuccess();
  }

  private static final class JobTask implements Runnable {

    private final JobRunner runner;
    private final Job.BackgroundJob job;

    JobTask(JobRunner runner, Job.BackgroundJob job) {
      this.runner = runner;
      this.job = job;
    }

    @Override
    public void run() {
      // No caller waits on this runnable, so a failure is dropped here after the job's own failure
      // callback has run.
      try {
        JobRunner.runBackground(runner, job);
      } catch (JobException e) {
        // ignore the exception
      }
    }
  }

  private static final class JobThreadFactory implements ThreadFactory {

    private final ThreadFactory factory;

    JobThreadFactory() {
      factory = Executors.defaultThreadFactory();
    }

    @Override
    public Thread newThread(Runnable runnable) {
      final Thread thread = factory.newThread(runnable);
      // The default factory's names, such as pool-1-thread-1, get a [JOB] prefix.
      thread.setName("[JOB] " + thread.getName());
      return thread;
    }
  }
}
